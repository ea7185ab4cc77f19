/*
 * Holds one online sticker pack built from a JSON object, together with its nested Sticker and
 * AuthorInfo models, and works out display values from them. supplyModel reads the author, the
 * sticker list, the two timestamps, several flags and two link names from JSON. Several getters
 * choose between fields rather than returning one: getUrl prefers the signed link,
 * Sticker.getThumb falls back to the cover and then the original, and getLargeTrayImageFile looks
 * up the tray image among the stickers. Remote config read through SuperManConfig can override
 * getRalreLin. It can also override the three topic getters when "debug_pack_topic" is 1.
 */
package com.bratelio.sticker.pojo;

import superman.SuperManConfig;

import android.net.Uri;
import android.text.TextUtils;

import com.calrolin.common.data.ModelParser;
import com.calrolin.uc.User;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import log.Logger2;
import log.ViewUtils;

public class OnlineStickerPack extends ModelParser {

    /**
     * Default state of every new pack; getState returns it until setState changes it, and
     * isPrivatePack treats it as not private.
     */
    public final static int STATE_PREPARE = 0;
    /**
     * isPrivatePack reports a pack as private only when its state is exactly this value.
     */
    public final static int STATE_DENY = 300;
    private final static String TAG = "OnlineStickerPack";
    private String identifier;
    private String name;
    private String downloadUrl;
    private String trayImageFile;
    private long totalSize;
    private String signedUrl;
    private Date updateTime;
    private Date timestamp;
    private String type;
    private String shareLink;
    /**
     * Stays false until supplyModel reads "valid" or setValid is called; a JSON object without the
     * key also leaves it false.
     */
    private boolean valid = false;
    private String shortId;
    private long contentLang;
    private int anim = 0;
    /**
     * Starts empty, so on a fresh object the loops in findStickerFromTrayImage, getThumb and
     * getThumbWithSize run zero times. Those loops iterate without a null check, so the list
     * passed in must not be null.
     */
    private List<Sticker> stickers = new ArrayList<>();

    private AuthorInfo authorInfo;
    private double score;
    private List<String> tags = new ArrayList<>();
    private Rating rating;

    private long dCount;
    private long sCount;
    private long lCount;
    private long allowSearch;
    private int state = STATE_PREPARE;
    private String strategy;

    private String ralreLin;

    private List<String> aiTags = new ArrayList<>();

    private String telegramName;
    private String signalUrl;
    // 资源是否高清
    private int isHD = 0;

    private String topicBgColor;
    private String topicBg;
    private List<String> topicTags;
    private int ralreRixRank;

    /**
     * Transient and without a setter; getExtras recreates it when it is null.
     */
    private transient Extras extras = new Extras();

    public boolean isWhitelisted() {
        return isWhitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        isWhitelisted = whitelisted;
    }

    /**
     * Transient, so Java serialization leaves it out; supplyModel never reads it, and only
     * setWhitelisted writes it.
     */
    private transient boolean isWhitelisted;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long mTotalSize) {
        this.totalSize = mTotalSize;
    }

    /**
     * isDeletePack is true only when this is exactly 1, so 0 and any other value both count as not
     * deleted.
     */
    private int isDelete = 0;

    public OnlineStickerPack() {
    }

    /**
     * Copies only identifier, name and totalSize; every other field keeps its default, for example
     * stickers stays empty and state stays STATE_PREPARE.
     */
    public OnlineStickerPack(StickerPack stickerPack) {
        this.identifier = stickerPack.getIdentifier();
        this.name = stickerPack.getName();
        this.totalSize = stickerPack.getTotalSize();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    /**
     * Returns the matched sticker's thumb, which itself falls back through cover and original.
     * When nothing matches, or trayImageFile is empty, it returns trayImageFile unchanged.
     */
    public String getLargeTrayImageFile() {
        Sticker tray = findStickerFromTrayImage();
        if (tray != null) {
            return tray.getThumb();
        }
        return trayImageFile;
    }

    /**
     * Matches by file name. For a tray path ending in "/a1b2.webp" the last segment is
     * "a1b2.webp", splitting on dots gives ["a1b2", "webp"], and the first sticker whose id equals
     * "a1b2" is returned. A name that starts with a dot gives an empty first part and so returns
     * null, while a name with no dot is compared whole.
     */
    private Sticker findStickerFromTrayImage() {
        if (TextUtils.isEmpty(trayImageFile)) {
            return null;
        }
        String last = Uri.parse(trayImageFile).getLastPathSegment();
        if (!StringUtils.isEmpty(last)) {
            // The dot is escaped because split takes a regular expression, where a bare "."
            // matches every character and would leave an empty array.
            String[] items = last.split("\\.");
            // A segment made only of dots splits into an empty array; this guard keeps items[0]
            // from throwing.
            if (items.length > 0) {
                String id = items[0];
                if (!TextUtils.isEmpty(id)) {
                    for (Sticker s : stickers) {// 匹配出内部表情
                        // The id has been checked as non-empty, so a sticker whose id is null can
                        // never match it.
                        if (TextUtils.equals(Sticker.idOf(s), id)) {
                            return s;
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isValid() {
        return valid;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public long getContentLang() {
        return contentLang;
    }

    public String getShortId() {
        return shortId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public List<String> getAiTags() {
        return aiTags;
    }

    /**
     * One sticker in a pack, with up to three image links and an id. getThumb and getOriginal pick
     * among the links so that a URL comes back when only some of them are present.
     */
    public static class Sticker extends ModelParser {
        private String thumbnail;
        private String original;

        private String cover;

        private String id;

        public String getThumbWithSize(int size) {
            return getThumb();
        }

        @Override
        protected void supplyModel(JSONObject jsonObject) throws Exception {
            try {
                if (jsonObject.has("newThumb")) {
                    thumbnail = jsonObject.getString("newThumb");
                } else if (jsonObject.has("thumbnail")) {
                    thumbnail = jsonObject.getString("thumbnail");
                }
                if (jsonObject.has("original")) {
                    original = jsonObject.getString("original");
                }
                if (jsonObject.has("cover")) {
                    cover = jsonObject.getString("cover");
                }
                if (jsonObject.has("id")) {
                    id = jsonObject.getString("id");
                }
            } catch(Throwable ignored) {

            }
        }

        public String getThumbnail() {
            return thumbnail;
        }

        /**
         * A non-empty cover takes the place of original; for example, cover "c" with original "o"
         * gives "c".
         */
        public String getOriginal() {
            if (!StringUtils.isEmpty(cover)) {
                return cover;
            }
            return original;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        /**
         * Fallback order is thumbnail, then cover, then original. With thumbnail empty, cover "c"
         * and original "o" it returns "c"; with only original set it returns "o", and with none
         * set it returns original as it is, which may be null.
         */
        public String getThumb() {
            if (!StringUtils.isEmpty(thumbnail))
                return thumbnail;
            return getOriginal();
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Reads the private id for the outer class's tray lookup; it throws on a null sticker.
         */
        static String idOf(Sticker sticker) {
            return sticker.id;
        }

        @Override
        public String toString() {
            return "Sticker{" +
                    "thumbnail='" + thumbnail + '\'' +
                    ", original='" + original + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Author data attached to a pack. avartar and name start as empty strings, while id, fbName,
     * insName and website start as null.
     */
    public static class AuthorInfo extends ModelParser {
        private String id;
        private String avartar = "";
        private String name = "";
        private String fbName;
        private String insName;
        private int artist;
        private String website;

        public String getId() {
            return id;
        }

        public String getAvartar() {
            return avartar;
        }

        public String getName() {
            return name;
        }

        public String getFbName() {
            return fbName;
        }

        public String getInsName() {
            return insName;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAvartar(String avartar) {
            this.avartar = avartar;
        }

        public void setFbName(String fbName) {
            this.fbName = fbName;
        }

        public void setInsName(String insName) {
            this.insName = insName;
        }

        public void setArtist(int artist) {
            this.artist = artist;
        }

        public int getArtist() {
            return artist;
        }

        /**
         * Only the value 1 counts as an artist, and getAuthorTypeName depends on this test.
         */
        public boolean isArtist() {
            return this.artist == 1;
        }

        /**
         * Copies only id, name and avartar into a new User; fbName, insName, website and artist
         * are not carried over.
         */
        public User buildUser() {
            User user = new User();
            user.setId(id);
            user.setName(name);
            user.setPhotoUrl(avartar);
            return user;
        }

        public AuthorInfo() {
        }
        /**
         * The artist flag is not a parameter, so it stays 0 and isArtist returns false for objects
         * built here.
         */
        public AuthorInfo(String name, String id, String avartar,
                          String insName, String fbName, String website) {
            this.name = name;
            this.id = id;
            this.avartar = avartar;
            this.fbName = fbName;
            this.insName = insName;
            this.website = website;
        }

        @Override
        public String toString() {
            return "AuthorInfo{" +
                    "id='" + id + '\'' +
                    ", avartar='" + avartar + '\'' +
                    ", name='" + name + '\'' +
                    ", fbName='" + fbName + '\'' +
                    ", insName='" + insName + '\'' +
                    '}';
        }
    }

    /**
     * Never returns null. Without parsed or set author data it hands back a new empty AuthorInfo
     * on each call, so changes made to that object are not kept by the pack.
     */
    public AuthorInfo getAuthorInfo() {
        ViewUtils.check(authorInfo);
        if (authorInfo != null) {
            return authorInfo;
        }
        return new AuthorInfo();
    }

    /**
     * Returns "VUser" only when an author is present and its artist value is 1. A missing author,
     * or any other artist value, gives "User".
     */
    public String getAuthorTypeName() {
        if (authorInfo != null && authorInfo.isArtist()) {
            return "VUser";
        }
        return "User";
    }

    public double getScore() {
        return score;
    }

    public List<String> getTags() {
        return tags;
    }

    public Rating getRating() {
        return rating;
    }

    public long getdCount() {
        return dCount;
    }

    public long getsCount() {
        return sCount;
    }

    public long getlCount() {
        return lCount;
    }

    public String getTelegramName() {
        return telegramName;
    }

    public String getSignalUrl() {
        return signalUrl;
    }

    public int getIsHD() {
        return isHD;
    }

    public int getRalreRixRank() {
        return ralreRixRank;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Writes a debug log on every call, including each isPrivatePack check.
     */
    public int getState() {
        Logger2.debug(TAG, "OnlineStickerPack getState = " + state);
        return state;
    }

    //添加评分
    public void addRating(int r) {
        // Creates the Rating on first use so that a pack parsed without a rating can still record
        // one; how the value is combined is left to Rating.rating.
        if (rating == null) {
            rating = new Rating();
        }
        rating.rating(r);
    }

    /**
     * True only when state equals STATE_DENY (300).
     */
    public boolean isPrivatePack() {
        return getState() == STATE_DENY;
    }

    /**
     * Gives one entry per sticker, in list order, from Sticker.getThumb. An entry may therefore be
     * the cover or original URL, or null when a sticker has no links.
     */
    public List<String> getThumb() {
        List<String> thumbs = new ArrayList<>();
        for (Sticker sticker : stickers) {
            thumbs.add(sticker.getThumb());
        }
        return thumbs;
    }

    /**
     * Passes the enum's size (150 for MEDIUM, 300 for LARGE) to each sticker and returns one entry
     * per sticker, in order.
     */
    public List<String> getThumbWithSize(ThumbSize size) {
        List<String> thumbs = new ArrayList<>();
        for (Sticker sticker : stickers) {
            thumbs.add(sticker.getThumbWithSize(size.getSize()));
        }
        return thumbs;
    }

    public int getAnim() {
        return anim;
    }

    public long getAllowSearch() {
        return allowSearch;
    }

    public String getRalreLin() {
        // A non-empty "pack_ralrelin_name" config value overrides the parsed ralreLin for every pack.
        // The value is read twice, once to test and once to return.
        if (!StringUtils.isEmpty(SuperManConfig.providerString("pack_ralrelin_name")))
            return SuperManConfig.providerString("pack_ralrelin_name");
        return ralreLin;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public boolean isDeletePack() {
        return isDelete == 1;
    }

    /**
     * The signed link is preferred. For example, signedUrl "" with downloadUrl "d" gives "d"; when
     * both are empty, downloadUrl is returned as it is.
     */
    public String getUrl() {
        if (StringUtils.isEmpty(signedUrl))
            return downloadUrl;
        return signedUrl;
    }

    @Override
    protected void supplyModel(JSONObject jsonObject) throws Exception {
        try {
            // optString returns a nested object or array as its JSON text, and "" when the key is
            // absent; the ModelParser helpers build the author and the sticker list from that
            // text.
            authorInfo = createModel(jsonObject.optString("authorInfo", ""), AuthorInfo.class);
            stickers = createModels(jsonObject.optString("stickers", ""), Sticker.class);
            long updateTs = jsonObject.optLong("updateTime", System.currentTimeMillis());
            updateTime = new Date(updateTs);

            anim = jsonObject.optInt("anim", 0);
            score = jsonObject.optDouble("score", 0);
            long ts = jsonObject.optLong("timestamp", System.currentTimeMillis());
            timestamp = new Date(ts);
            valid = jsonObject.optBoolean("valid", false);
            isHD = jsonObject.optInt("isHD", 0);

            // optString without a fallback yields "" for a missing key, so these two fields become
            // empty strings rather than null.
            telegramName = jsonObject.optString("telegramName");
            signalUrl = jsonObject.optString("signalUrl");

        } catch (Throwable t) {
            Logger2.error(TAG, "supplyModel: ", t);
        }
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String astrategy) {
        this.strategy = astrategy;
    }

    public Extras getExtras() {
        // A copy restored by a mechanism that skips transient fields and their initializers can
        // hold null here, so an empty Extras is created on demand.
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }


    public void setRalreLin(String key) {
        this.ralreLin = key;
    }

    /**
     * Sizes that getThumbWithSize(ThumbSize) passes on to each Sticker.
     */
    public enum ThumbSize {
        MEDIUM(150), LARGE(300);
        private final int size;

        ThumbSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "OnlineStickerPack{" +
                "identifier='" + identifier + '\'' +
                ", state=" + state +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", trayImageFile='" + trayImageFile + '\'' +
                ", totalSize=" + totalSize +
                ", signedUrl='" + signedUrl + '\'' +
                ", updateTime=" + updateTime +
                ", timestamp=" + timestamp +
                ", type='" + type + '\'' +
                ", shareLink='" + shareLink + '\'' +
                ", valid='" + valid + '\'' +
                ", shortId='" + shortId + '\'' +
                ", contentLang=" + contentLang +
                ", anim='" + anim + '\'' +
                ", stickers=" + stickers +
                ", authorInfo=" + authorInfo +
                ", score=" + score +
                ", tags=" + tags +
                ", rating=" + rating +
                ", dCount=" + dCount +
                ", sCount=" + sCount +
                ", lCount=" + lCount +
                ", isHD=" + isHD +
                ", isWhitelisted=" + isWhitelisted +
                ", extras=" + extras +
                ", aiTags=" + aiTags +
                '}';
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTrayImageFile(String trayIcon) {
        this.trayImageFile = trayIcon;
    }

    /**
     * STATE_DENY makes isPrivatePack true; any other value, including STATE_PREPARE, makes it
     * false.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setStickers(List<Sticker> list) {
        this.stickers = list;
    }

    public void setAuthorInfo(AuthorInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public void setRalreRixRank(int ralreRixRank) {
        this.ralreRixRank = ralreRixRank;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTelegramName(String telegramName) {
        this.telegramName = telegramName;
    }

    public void setSignalUrl(String signalUrl) {
        this.signalUrl = signalUrl;
    }

    public void setIsHD(int isHD) {
        this.isHD = isHD;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShareLink(String ep) {
        this.shareLink = ep;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setShortId(String sid) {
        this.shortId = sid;
    }

    public void setContentLang(long lang) {
        this.contentLang = lang;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setdCount(long dc) {
        this.dCount = dc;
    }

    public void setsCount(long sc) {
        this.sCount = sc;
    }

    public void setlCount(long lc) {
        this.lCount = lc;
    }

    public void setAllowSearch(long allow) {
        this.allowSearch = allow;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setSignedUrl(String url) {
        this.signedUrl = url;
    }

    public void setAiTags(List<String> ait) {
        this.aiTags = ait;
    }

    public void setTopicBg(String topicBg) {
        this.topicBg = topicBg;
    }

    public void setTopicBgColor(String topicBgColor) {
        this.topicBgColor = topicBgColor;
    }

    public void setTopicTags(List<String> topicTags) {
        this.topicTags = topicTags;
    }

    public String getTopicBgColor() {
        // The config value may be null when unset, and the null check keeps the comparison from
        // unboxing null. Only exactly 1 switches these three getters to fixed values.
        Long l = SuperManConfig.providerLong("debug_pack_topic");
        if (l != null && l == 1L) {
            return "#EAEAFF";
        }
        return topicBgColor;
    }

    public String getTopicBg() {
        Long l = SuperManConfig.providerLong("debug_pack_topic");
        if (l != null && l == 1L) {
            return "https://img.cdn.example/us/cdns/86eb58af5071ee51eafeb9a1b69c09d5.webp";
        }
        return topicBg;
    }

    public List<String> getTopicTags() {
        Long l = SuperManConfig.providerLong("debug_pack_topic");
        if (l != null && l == 1L) {
            // Builds a new two-item list on every call, so changes to the returned list are not
            // stored.
            List<String> tags = new ArrayList<>();
            tags.add("cat");
            tags.add("dog");
            return tags;
        }
        return topicTags;
    }
}
