/*
 * Holds page-opening data: the page name, its id, the portal it came from, and a nested DataBean
 * carrying one image string. Every field has a plain getter and setter with no checks. The field
 * page_id keeps its underscore form, so any reflection-based mapping matches exactly that key.
 */
package com.bratelio.sticker.moudle.maker.emojiMaker;

import com.calrolin.common.data.ModelParser;

public class OpenPageBean extends ModelParser {

    private DataBean data;
    private String page;
    private String page_id;
    private String portal;

    public DataBean getData() {
        return data;
    }

    public String getPage() {
        return page;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getPortal() {
        return portal;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public static class DataBean extends ModelParser {

        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
