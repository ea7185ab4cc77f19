/*
 * Models one card as it arrives from an online source: identity, title texts, numeric state, type,
 * style and position, an action and its name, a content-language value, two lists of
 * OnlineCardItem (previews and datas), an update time, image URLs and a transient Extras holder.
 * It extends ModelParser and overrides the supplyModel hook to derive updateTime from the JSON's
 * "updateTime" millisecond value. If that key is missing, the current time is used instead.
 * CardDataType maps the integer codes 0 to 6 and 100 to named kinds, and any unlisted code falls
 * back to OTHER.
 */
package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import log.Logger2;

public class OnlineCard extends ModelParser {

    /**
     * Log tag used only by supplyModel's error path.
     */
    private static final String TAG = "OnlineCard";

    private String id;
    private String name;
    private String title;
    private String subtitle;
    private int state;
    private int type;
    private int style;
    private String action;
    private int position;
    private long contentLang;
    /**
     * May be null; getPreviews hides that by returning an empty list, while getDatas returns datas
     * exactly as stored, null included.
     */
    private List<OnlineCardItem> previews;
    private List<OnlineCardItem> datas;
    private Date updateTime;
    private String titleImageUrl;
    private String poster;

    private String actionName;// 动作的名字
    /**
     * Transient, so serialization that honours the keyword skips it. It starts as an empty Extras,
     * so getExtrasData returns an object until setExtrasData stores something else.
     */
    private transient Extras extrasData = new Extras();

    /**
     * Each constant carries a fixed integer code, read through typeValue, for converting between
     * card codes and kinds.
     */
    public enum CardDataType {
        AD(0),
        PACK(1),
        STICKER(2),
        USER(3),
        PRESET(4),
        TOOLS(5),
        FB(6),
        OTHER(100);

        private int mType;

        CardDataType(int type) {
            mType = type;
        }

        public int typeValue() {
            return mType;
        }

        /**
         * Overloads the generated valueOf(String) with an int lookup that checks AD through FB in
         * order. Every unmatched code returns OTHER: 7 gives OTHER, and 100 also reaches OTHER
         * through the final else.
         */
        public static CardDataType valueOf(int type) {
            if (AD.typeValue() == type) {
                return AD;
            } else if (PACK.typeValue() == type) {
                return PACK;
            } else if (STICKER.typeValue() == type) {
                return STICKER;
            } else if (USER.typeValue() == type) {
                return USER;
            } else if (PRESET.typeValue() == type) {
                return PRESET;
            } else if (TOOLS.typeValue() == type) {
                return TOOLS;
            } else if (FB.typeValue() == type) {
                return FB;
            } else {
                return OTHER;
            }
        }
    }

    public OnlineCard() {
    }

    /**
     * Sets only style; every other field stays at its default, and extrasData stays an empty
     * Extras.
     */
    public OnlineCard(int style) {
        this.style = style;
    }

    public String getAction() {
        return action;
    }

    public String getActionName() {
        return actionName;
    }

    public long getContentLang() {
        return contentLang;
    }

    public List<OnlineCardItem> getDatas() {
        return datas;
    }

    public Extras getExtrasData() {
        return extrasData;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getPoster() {
        return poster;
    }

    public List<OnlineCardItem> getPreviews() {
        // Collections.emptyList() is immutable, so callers that add to the result of a card
        // without previews get an UnsupportedOperationException.
        return previews == null ? Collections.emptyList() : previews;
    }

    public int getState() {
        return state;
    }

    public int getStyle() {
        return style;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public int getType() {
        return type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setContentLang(long lang) {
        this.contentLang = lang;
    }

    public void setDatas(List<OnlineCardItem> datas) {
        this.datas = datas;
    }

    public void setExtrasData(Extras extrasData) {
        this.extrasData = extrasData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setPreviews(List<OnlineCardItem> previews) {
        this.previews = previews;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    protected void supplyModel(JSONObject json) throws Exception {
        try {
            // optLong falls back to the current time when the key is absent or not a number, so a
            // card without a timestamp is dated at parse time. For example, {"updateTime":0} gives
            // the epoch, while {} gives now.
            long updateTimes = json.optLong("updateTime", System.currentTimeMillis());
            updateTime = new Date(updateTimes);
        } catch (Throwable e) {
            Logger2.e(TAG, "supplyModel: ", e);
        }
    }

    @Override
    public String toString() {
        // Includes previews and datas as stored (null when unset), and extrasData through Extras's
        // own toString.
        return "OnlineCard{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", style=" + style +
                ", action='" + action + '\'' +
                ", position=" + position +
                ", contentLang=" + contentLang +
                ", previews=" + previews +
                ", datas=" + datas +
                ", updateTime=" + updateTime +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", poster='" + poster + '\'' +
                ", actionName='" + actionName + '\'' +
                ", extrasData=" + extrasData +
                '}';
    }
}
