/*
 * Holds one tab tag as a plain data model: a display title, the tag value, a flag string, a UI
 * style number and an optional list of child tag strings, read and written through getters,
 * setters and two constructors.
 */
package com.bratelio.sticker.moudle.stickers;

import com.calrolin.common.data.ModelParser;

import java.util.List;

/**
 * tab标签实体类
 */
public class TabTag extends ModelParser {
    private String title;//标签名
    private String tag;//标签内容
    private String flag;
    private int uiStyle;//UI style
    private List<String> childTags;

    public List<String> getChildTags() {
        return childTags;
    }

    public String getFlag() {
        return flag;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getUiStyle() {
        return uiStyle;
    }

    public void setChildTags(List<String> childTags) {
        this.childTags = childTags;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUiStyle(int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public TabTag() {
    }

    /**
     * The text argument becomes the title, and uiStyle keeps its default of 0.
     */
    public TabTag(String text, String tag, String flag, List<String> childTags) {
        this.title = text;
        this.tag = tag;
        this.childTags = childTags;
        this.flag = flag;
    }

    @Override
    public String toString() {
        // uiStyle is not part of this string, so two tags that differ only in style print the
        // same.
        return "TabTag{" +
                "title='" + title + '\'' +
                ", tag='" + tag + '\'' +
                ", flag='" + flag + '\'' +
                ", childTags=" + childTags +
                '}';
    }
}
