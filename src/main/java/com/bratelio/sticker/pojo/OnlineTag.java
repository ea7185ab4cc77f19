/*
 * A read-only holder: its five fields have getters but no setters or constructor here, so any of
 * them may be null, including the boxed searchCount.
 */
package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** A search tag from /r/t/tags and /r/t/tags/searchSuggest: its text, popularity and image. */
public class OnlineTag extends ModelParser {

    private String id;
    private String name;
    private Long searchCount;
    private String searchCountText;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSearchCount() {
        return searchCount;
    }

    public String getSearchCountText() {
        return searchCountText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
