/*
 * Carries one search suggestion as a mutable record: its keyword, a popularity value, an image
 * URL, a numeric search count with its display text, and an Extras bag. A flag field marks the
 * entry as normal or pinned to the top, and FLAG_NORMAL is the default.
 */
package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

public class SearchSuggest extends ModelParser {

    private final static String TAG = "SearchSuggest";

    private String key;
    private int hot;
    /**
     * Created eagerly and never replaced by any method here, so getExtras never returns null and
     * callers add to this one shared instance.
     */
    private Extras extras = new Extras();
    private String imageUrl;
    /**
     * Boxed Long, so it stays null when no count was supplied, unlike hot, which defaults to 0.
     */
    private Long searchCount;
    private String searchCountText;

    /**
     * The two defined values for flag, although setFlag accepts any int.
     */
    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_TOP = 1;
    private int flag = FLAG_NORMAL;

    public Extras getExtras() {
        return extras;
    }

    public int getFlag() {
        return flag;
    }

    public int getHot() {
        return hot;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public Long getSearchCount() {
        return searchCount;
    }

    public String getSearchCountText() {
        return searchCountText;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSearchCount(Long searchCount) {
        this.searchCount = searchCount;
    }

    public void setSearchCountText(String searchCountText) {
        this.searchCountText = searchCountText;
    }

    @Override
    public String toString() {
        return "SearchSuggest{" +
                "key='" + key + '\'' +
                ", hot='" + hot + '\'' +
                ", extras=" + extras + '\'' +
                ", imageUrl=" + imageUrl +
                ", searchCount=" + searchCount +
                ", searchCountText='" + searchCountText + '\'' +
                '}';
    }
}
