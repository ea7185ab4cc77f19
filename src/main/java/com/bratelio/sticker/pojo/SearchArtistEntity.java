/*
 * Models an artist returned by search: profile fields, a follower count and a list of packs. The
 * packs are plain PacksBean records that nest their own author and sticker data. getAvatar merges
 * two image fields, and the static itemCallback lets DiffUtil compare list entries, reading the id
 * through idOf.
 */
package com.bratelio.sticker.pojo;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.utils.StringUtils;

import java.util.List;

public class SearchArtistEntity extends ModelParser {

    private String id;
    private String name;
    private String background;
    private String desc;
    private String website;
    private int followers;
    private int contentLang;
    /**
     * Starts as null rather than an empty list, so callers must check it before iterating.
     */
    private List<PacksBean> packs;
    private String avatar; // Artist 的头像地址
    /**
     * Has no getter of its own; when non-empty, getAvatar returns it in place of avatar.
     */
    private String photoUrl;

    /**
     * photoUrl "p" with avatar "a" gives "p"; a null or empty photoUrl gives "a", which may itself
     * be null.
     */
    public String getAvatar() {
        if (!StringUtils.isEmpty(photoUrl))
            return photoUrl;
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getContentLang() {
        return contentLang;
    }

    public void setContentLang(int contentLang) {
        this.contentLang = contentLang;
    }

    public List<PacksBean> getPacks() {
        return packs;
    }

    public void setPacks(List<PacksBean> packs) {
        this.packs = packs;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Plain holder with no parsing logic. It carries pack data in its own types, and nothing in
     * this class converts it to or from OnlineStickerPack.
     */
    public static class PacksBean {

        private AuthorInfoBean authorInfo;
        /**
         * A boxed Long, unlike the int fields, so it is null when never set; unboxing it into a
         * long without a check would throw.
         */
        private Long updateTime;
        private String name;
        private int contentLang;
        private int rCount;
        private int anim;
        private int allowSearch;
        private int sCount;
        private String downloadUrl;
        /**
         * The int counts read 0 when never set, so an unset count cannot be told apart from a real
         * zero.
         */
        private int dCount;
        private int state;
        private int isHD;
        private String trayImageFile;
        /**
         * A Boolean, so besides true and false it can also be null when never set.
         */
        private Boolean valid;
        private String identifier;
        private String id;
        private String shortId;
        private String shareLink;
        private List<StickersBean> stickers;

        public AuthorInfoBean getAuthorInfo() {
            return authorInfo;
        }

        public void setAuthorInfo(AuthorInfoBean authorInfo) {
            this.authorInfo = authorInfo;
        }

        public Long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Long updateTime) {
            this.updateTime = updateTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getContentLang() {
            return contentLang;
        }

        public void setContentLang(int contentLang) {
            this.contentLang = contentLang;
        }

        public int getRCount() {
            return rCount;
        }

        public void setRCount(int rCount) {
            this.rCount = rCount;
        }

        public int getAnim() {
            return anim;
        }

        public void setAnim(int anim) {
            this.anim = anim;
        }

        public int getAllowSearch() {
            return allowSearch;
        }

        public void setAllowSearch(int allowSearch) {
            this.allowSearch = allowSearch;
        }

        public int getSCount() {
            return sCount;
        }

        public void setSCount(int sCount) {
            this.sCount = sCount;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public int getDCount() {
            return dCount;
        }

        public void setDCount(int dCount) {
            this.dCount = dCount;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getIsHD() {
            return isHD;
        }

        public void setIsHD(int isHD) {
            this.isHD = isHD;
        }

        public String getTrayImageFile() {
            return trayImageFile;
        }

        public void setTrayImageFile(String trayImageFile) {
            this.trayImageFile = trayImageFile;
        }

        public Boolean getValid() {
            return valid;
        }

        public void setValid(Boolean valid) {
            this.valid = valid;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShortId() {
            return shortId;
        }

        public void setShortId(String shortId) {
            this.shortId = shortId;
        }

        public String getShareLink() {
            return shareLink;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public List<StickersBean> getStickers() {
            return stickers;
        }

        public void setStickers(List<StickersBean> stickers) {
            this.stickers = stickers;
        }

        /**
         * A reduced author record with only id, avartar and name. Unlike
         * OnlineStickerPack.AuthorInfo, its fields start as null rather than empty strings, and it
         * has no artist flag.
         */
        public static class AuthorInfoBean {

            private String id;
            private String avartar;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAvartar() {
                return avartar;
            }

            public void setAvartar(String avartar) {
                this.avartar = avartar;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Keeps thumb and newThumb as separate fields with no precedence between them.
         * OnlineStickerPack.Sticker, by contrast, stores "newThumb" in preference to "thumbnail"
         * when parsing, so a caller picking an image here must choose between them itself.
         */
        public static class StickersBean {

            private String thumb;
            private String id;
            private String newThumb;
            private String original;

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNewThumb() {
                return newThumb;
            }

            public void setNewThumb(String newThumb) {
                this.newThumb = newThumb;
            }

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }
        }
    }

    /**
     * Holds no state, so one static instance can serve every adapter that diffs these entities.
     */
    public static final DiffUtil.ItemCallback<SearchArtistEntity> itemCallback = new DiffUtil.ItemCallback<SearchArtistEntity>(

    ) {
        @Override
        public boolean areItemsTheSame(@NonNull SearchArtistEntity oldItem, @NonNull SearchArtistEntity newItem) {
            // True only for the very same object; two separate instances with equal ids count as
            // different items.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchArtistEntity oldItem, @NonNull SearchArtistEntity newItem) {
            // Compares only the ids, as text through StringUtils.equalsText; name, followers and
            // the other fields play no part.
            return StringUtils.equalsText(idOf(oldItem), idOf(newItem));
        }
    };

    /**
     * Reads the private id directly for the callback; it throws on a null entity.
     */
    static String idOf(SearchArtistEntity entity) {
        return entity.id;
    }
}
