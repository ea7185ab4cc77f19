/*
 * Holds one online sticker's metadata and derives URLs, flags and sharing identity from it. Fields
 * are filled through setters or by the supplyModel override of ModelParser. That override reads
 * area, update time, anim, allowSearch, thumbup, favor, valid, cover, classification, telegramName
 * and spread info from a JSONObject. Image lookups funnel into getOriginal: getUrl,
 * generateStickerUri and the thumbnail fallback all resolve to cover when it is non-empty,
 * otherwise to original. On every read, SuperManConfig strings can replace ralreLin and the parsed
 * sticker template. Copies made by clone share area, dates and lists with the source but get their
 * own empty Extras.
 */
package com.bratelio.sticker.pojo;

import tenor.OnlineStickerApi;

import app.spread.SpreadHelper;

import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.moudle.maker.StickerTemplate;
import com.bratelio.sticker.utils.StringUtils;

import java.util.Date;
import java.util.List;

import sharelink.PackLinkHelper;

import log.Logger;

import org.json.JSONObject;

import app.target.TargetInfo;

import superman.SuperManConfig;

public class OnlineSticker extends ModelParser implements TargetInfo, Cloneable {
    private static final String TAG = "OnlineSticker";
    /**
     * operate increments lCount, dCount, sCount and rCount; cCount and bCount change only through
     * their setters.
     */
    private long dCount;
    private long sCount;
    private long lCount;
    private long cCount;
    private long bCount;
    private long rCount;
    private String id;
    /**
     * Read by getOriginal only when cover is empty, so a value set here is hidden whenever a cover
     * exists.
     */
    @Deprecated
    private String original;
    private String cover;
    private String thumbnail;
    private List<String> tags;
    private List<String> aiTags;
    private long size;
    private String portal;
    private Date updateTime;
    private String info;
    private int anim;
    private int allowSearch;
    private int vipLevel;
    private String shareLink;
    private String classification;

    private String authorId;
    private String authorName;
    private String authorAvatar;
    private long contentLang;
    private String shortId;
    private boolean valid;
    private float score;
    private long thumbup;
    private long favor;
    private String templateId;
    private String ralreLin;
    private String aiDescription;
    private int isTemplate;
    private int isHD;
    private String textField;
    private List<String> emojis;
    private int isDelete;
    private String styleId;
    private String styleContent;
    private int artist;
    private String strategy;
    private int isFeature;
    private String signedUrl;
    private String telegramName;
    private String fullText;

    private int diyFlag;
    private int isTg;

    /**
     * Transient; getExtras rebuilds it when it is null, and clone gives each copy a fresh, empty
     * instance instead of sharing it.
     */
    private transient Extras extras = new Extras();

    /**
     * supplyModel writes this Rect in place rather than replacing it, and clone shares the same
     * instance, so a parse into a clone also changes the source's area.
     */
    private transient Rect area = new Rect();

    /**
     * Only hadHdDiySpreadInfo inspects this; supplyModel overwrites it on each parse with whatever
     * SpreadHelper extracts.
     */
    private transient SpreadHelper.SpreadInfo sdSpreadInfo;

    /**
     * isPrivateSticker returns true only when this equals 300.
     */
    private int state;

    public OnlineSticker() {
    }

    /**
     * String.replace drops every ".webp" occurrence, so "abc.webp" becomes id "abc" and
     * generateSaveId later rebuilds "abc.webp". The emoji list is assigned, not copied, so both
     * objects see later changes to it.
     */
    public OnlineSticker(Sticker sticker) {
        id = sticker.imageFileName.replace(".webp", "");
        emojis = sticker.emojis;
        size = sticker.size;
    }

    public String generateAuthName() {
        return getId();
    }

    /**
     * Falls through to getCreateTime, so a sticker without updateTime reports the current clock
     * and two calls can return different values.
     */
    public long generateCreateTime() {
        return getCreateTime();
    }

    public String generateSaveId() {
        return getId() + ".webp";
    }

    /**
     * Uses the thumbnail when non-empty, otherwise the same URL generateStickerUri parses.
     */
    public Uri generateSecondUri() {
        return Uri.parse(getThumbWithSize(ThumbSize.LARGE));
    }

    public String generateShortId() {
        return getShortId();
    }

    public String generateStickerId() {
        return getId();
    }

    public Uri generateStickerUri() {
        return Uri.parse(getOriginal());
    }

    public String getAiDescription() {
        return aiDescription;
    }

    public List<String> getAiTags() {
        return aiTags;
    }

    public int getAllowSearch() {
        return allowSearch;
    }

    public int getAnim() {
        return anim;
    }

    public Rect getArea() {
        return area;
    }

    public int getArtist() {
        return artist;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * The choice rests only on artist == 1; any other value, including 0 or 2, yields "User".
     */
    public String getAuthorTypeName() {
        if (isArtist()) {
            return "VUser";
        } else {
            return "User";
        }
    }

    public String getClassification() {
        return classification;
    }

    public long getContentLang() {
        return contentLang;
    }

    public String getCover() {
        return cover;
    }

    /**
     * supplyModel sets updateTime whenever parsing gets that far, so the clock fallback mainly
     * applies to objects built by the constructors or setters.
     */
    public long getCreateTime() {
        if (updateTime != null) {
            return updateTime.getTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    public int getDiyFlag() {
        return diyFlag;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public Extras getExtras() {
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }

    public long getFavor() {
        return favor;
    }

    public String getFullText() {
        return fullText;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    /**
     * A non-empty remote config value "sticker_ralrelin_name" replaces the per-sticker ralreLin for
     * every sticker.
     */
    public String getRalreLin() {
        String ralrelinName = SuperManConfig.providerString("sticker_ralrelin_name");
        if (!StringUtils.isEmpty(ralrelinName)) {
            return ralrelinName;
        }
        return ralreLin;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public int getIsFeature() {
        return isFeature;
    }

    public int getIsHD() {
        return isHD;
    }

    public int getIsTemplate() {
        return isTemplate;
    }

    public int getIsTg() {
        return isTg;
    }

    /**
     * Precedence example: cover "" and original "o.webp" gives "o.webp"; cover "c.webp" gives
     * "c.webp" regardless of original. A null cover also counts as empty here.
     */
    public String getOriginal() {
        if (!StringUtils.isEmpty(cover)) {
            return cover;
        }
        return original;
    }

    public String getPortal() {
        return portal;
    }

    public float getScore() {
        return score;
    }

    public SpreadHelper.SpreadInfo getSdSpreadInfo() {
        return sdSpreadInfo;
    }

    public @NonNull String getShareId() {
        return getId();
    }

    public String getShareLink() {
        return shareLink;
    }

    public @NonNull String getShareShortId() {
        return getShortId();
    }

    public @NonNull PackLinkHelper.ShareLinkType getShareType() {
        return PackLinkHelper.ShareLinkType.STICKER;
    }

    public String getShortId() {
        return shortId;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    /**
     * The config string "debug_style_tmpl", when non-empty, is parsed in place of this sticker's
     * styleContent. Any Throwable from reading config or parsing is swallowed and turns into a
     * null result. The JSON is parsed anew on each call, so callers wanting one instance should
     * keep the result.
     */
    @Nullable
    public StickerTemplate getStickerTemplate() {
        try {
            String json = SuperManConfig.providerString("debug_style_tmpl");
            if (!StringUtils.isEmpty(json)) {
                return ModelParser.createModel(json, StickerTemplate.class);
            }
            return ModelParser.createModel(styleContent, StickerTemplate.class);
        } catch (Throwable e) {
        }
        return null;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public String getStyleId() {
        return styleId;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public @NonNull Extras getTargetExtras() {
        return getExtras();
    }

    @Override
    public @NonNull String getTargetId() {
        return getId();
    }

    @Override
    public @NonNull String getTargetStrategy() {
        // Empty or null strategy collapses to "" so the @NonNull contract holds.
        if (!StringUtils.isEmpty(getStrategy())) {
            return getStrategy();
        }
        return "";
    }

    @Override
    public @NonNull String getTargetType() {
        return "sticker";
    }

    public String getTelegramName() {
        return telegramName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTextField() {
        return textField;
    }

    public String getThumb() {
        return thumbnail;
    }

    /**
     * Returns the thumbnail when it is non-empty; otherwise it falls back to getOriginal, i.e.
     * cover, then original.
     */
    public String getThumbWithSize(ThumbSize size) {
        if (!StringUtils.isEmpty(thumbnail)) {
            return thumbnail;
        } else {
            return getOriginal();
        }
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getThumbup() {
        return thumbup;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return getOriginal();
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public long getbCount() {
        return bCount;
    }

    public long getcCount() {
        return cCount;
    }

    public long getdCount() {
        return dCount;
    }

    public long getlCount() {
        return lCount;
    }

    public long getrCount() {
        return rCount;
    }

    public long getsCount() {
        return sCount;
    }

    public boolean hadHdDiySpreadInfo() {
        if (sdSpreadInfo != null) {
            // Key and value are joined with "_", e.g. key "isTemplate" with value 3 gives
            // "isTemplate_3".
            String spread = sdSpreadInfo.getKey() + "_" + sdSpreadInfo.getValue();
            // Mirrors the isTemplateSticker values 1 and 3 and the isDiyFlag value 1, but taken
            // from spread info instead of this sticker's own fields.
            if (StringUtils.equalsText(spread, "isTemplate_1") || StringUtils.equalsText(spread, "isTemplate_3") || StringUtils.equalsText(spread, "diyFlag_1")) {
                return true;
            }
        }
        return false;
    }

    public boolean isArtist() {
        return artist == 1;
    }

    public boolean isDeleteSticker() {
        return isDelete == 1;
    }

    public boolean isDiyFlag() {
        return getDiyFlag() == 1;
    }

    public boolean isHdSticker() {
        return getIsHD() == 1;
    }

    public boolean isPrivateSticker() {
        return getState() == 300;
    }

    public boolean isStyleDiy() {
        return !StringUtils.isEmpty(getStyleId());
    }

    public boolean isTemplateSticker() {
        // Both 1 and 3 count as template stickers; 0, 2 and any other value do not.
        return getIsTemplate() == 1 || getIsTemplate() == 3;
    }

    public boolean isValid() {
        return valid;
    }

    // Returns the counter value from before the increment
    public long operate(OnlineStickerApi.StickerOperation operation, String others) {
        // A null operation throws NullPointerException from this switch.
        switch (operation) {
            case LIKE:
                return lCount++;
            case DOWNLOAD:
                return dCount++;
            case SHARE:
                return sCount++;
            case REPORT:
                return rCount++;
        }
        // Any operation other than the four handled above changes no counter and returns 0.
        return 0;
    }

    public void setAiDescription(String aiDescription) {
        this.aiDescription = aiDescription;
    }

    public void setAiTags(List<String> aiTags) {
        this.aiTags = aiTags;
    }

    public void setAllowSearch(int allowSearch) {
        this.allowSearch = allowSearch;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setArea(Rect area) {
        this.area = area;
    }

    public void setArtist(int artist) {
        this.artist = artist;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setContentLang(long contentLang) {
        this.contentLang = contentLang;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDiyFlag(int diyFlag) {
        this.diyFlag = diyFlag;
    }

    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    public void setFavor(long favor) {
        this.favor = favor;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setRalreLin(String ralreLin) {
        this.ralreLin = ralreLin;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsFeature(int feature) {
        isFeature = feature;
    }

    public void setIsHD(int isHD) {
        this.isHD = isHD;
    }

    public void setIsTemplate(int isTemplate) {
        this.isTemplate = isTemplate;
    }

    public void setIsTg(int tg) {
        isTg = tg;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSdSpreadInfo(SpreadHelper.SpreadInfo spreadInfo) {
        this.sdSpreadInfo = spreadInfo;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setStyleContent(String styleContent) {
        this.styleContent = styleContent;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTelegramName(String telegramName) {
        this.telegramName = telegramName;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbup(long thumbup) {
        this.thumbup = thumbup;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setbCount(long bCount) {
        this.bCount = bCount;
    }

    public void setcCount(long cCount) {
        this.cCount = cCount;
    }

    public void setdCount(long dCount) {
        this.dCount = dCount;
    }

    public void setlCount(long lCount) {
        this.lCount = lCount;
    }

    public void setrCount(long rCount) {
        this.rCount = rCount;
    }

    public void setsCount(long sCount) {
        this.sCount = sCount;
    }

    /**
     * True for template stickers, or otherwise when textField is non-empty; for example,
     * isTemplate 0 with textField "hi" still returns true.
     */
    public boolean showDiy() {
        boolean templateSticker = isTemplateSticker();
        if (!templateSticker) {
            templateSticker = !StringUtils.isEmpty(getTextField());
        }

        // Logs only on the true path, so false results leave no trace.
        if (templateSticker) {
            Logger.d(TAG, "sticker show diy id = " + getId() + " url = " + getOriginal() + " tid = " + getIsTemplate() +" textField = "+getTextField());
        }
        return templateSticker;
    }

    @Override
    protected void supplyModel(JSONObject json) throws Exception {
        try {
            JSONObject jsObj = json.optJSONObject("area");
            // Without an "area" object the Rect keeps its previous bounds.
            if (jsObj != null) {
                area.left = jsObj.optInt("x", 0);
                area.top = jsObj.optInt("y", 0);
                // Width and height default to whatever remains of 512 from the offset. For
                // example, {"x":100} gives left 100, top 0, right 512, bottom 512. With
                // {"x":10,"w":50}, right becomes 60.
                area.right = jsObj.optInt("w", 512 - area.left) + area.left;
                area.bottom = jsObj.optInt("h", 512 - area.top) + area.top;
            }

            // A missing "updateTime" stamps the moment of parsing, not zero.
            long updateTimeMs = json.optLong("updateTime", System.currentTimeMillis());
            updateTime = new Date(updateTimeMs);

            anim = json.optInt("anim", 0);
            allowSearch = json.optInt("allowSearch", 0);
            // thumbup and favor are read as int and widened into the long fields.
            thumbup = json.optInt("thumbup", 0);
            favor = json.optInt("favor", 0);
            // A missing "valid" key leaves the sticker invalid.
            valid = json.optBoolean("valid", false);

            // optString returns "" for a missing key, so getOriginal then falls back to original.
            cover = json.optString("cover");
            classification = json.optString("classification");
            cover = json.optString("cover");
            telegramName = json.optString("telegramName");
            sdSpreadInfo = SpreadHelper.getSpreadInfo(json);
        } catch (Throwable e) {
            Logger.e(TAG, "supplyModel: ", e);
        }
    }

    @Override
    public String toString() {
        // Only a subset of fields is printed; author id, tags, template, style and spread data are
        // left out.
        return "OnlineSticker{" +
                "id='" + id + '\'' +
                ", original='" + original + '\'' +
                ", cover='" + cover + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", emojis=" + emojis +
                ", authorName='" + authorName + '\'' +
                ", size=" + size +
                ", likeCount=" + lCount +
                ", anim=" + anim +
                ", vipLevel=" + vipLevel +
                ", downloadCount=" + dCount +
                ", shareCount=" + sCount +
                ", reportCount=" + rCount +
                ", cCount=" + cCount +
                ", bCount=" + bCount +
                ", shareLink='" + shareLink + '\'' +
                ", allowSearch='" + allowSearch + '\'' +
                ", shortId='" + shortId + '\'' +
                ", valid='" + valid + '\'' +
                ", score='" + score + '\'' +
                ", thumbup='" + thumbup + '\'' +
                ", favor='" + favor + '\'' +
                ", aiDescription='" + aiDescription + '\'' +
                '}';
    }

    @Override
    public OnlineSticker clone() {
        try {
            // Object.clone already copies every field reference, so the lines below leave area,
            // updateTime, emojis, tags and aiTags shared with the source. Extras is the only field
            // that differs: it is replaced with a fresh, empty instance.
            OnlineSticker newSticker = (OnlineSticker) (super.clone());
            newSticker.sdSpreadInfo = sdSpreadInfo;
            newSticker.area = area;
            newSticker.updateTime = updateTime;
            newSticker.emojis = emojis;
            newSticker.tags = tags;
            newSticker.aiTags = aiTags;
            newSticker.extras = new Extras();
            return newSticker;
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception in an unchecked error, so callers of clone need no
            // handler.
            throw new AssertionError(e);
        }
    }

    /**
     * Each constant carries a pixel size, 150 or 300, readable through getSize.
     */
    public enum ThumbSize {
        MEDIUM(150), LARGE(300);

        private final int size;

        ThumbSize(int s) {
            size = s;
        }

        public int getSize() {
            return size;
        }
    }


}
