/*
 * Holds one message record as plain mutable state: a numeric type code, status and level, title
 * and content text, icon and poster URLs, a target id and link, creation and update times, a
 * nested UserInfo and a list of image URLs. Values arrive through the ten-argument constructor or
 * the setters and are read back through getters. No method checks, converts or copies a value. The
 * class-level constants give the numeric codes that the type field can be compared against.
 */
package com.bratelio.sticker.pojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message {
    /**
     * Sticker codes use the 100 range, and each FIRST code is 10 above its plain code. The last
     * digit names the action in both sets: 0 download, 1 like, 2 spam, 3 share. For example,
     * download is 100 and download-first is 110.
     */
    public final static int TYPE_STICKER_DOWNLOAD_FIRST = 110;
    public final static int TYPE_STICKER_LIKE_FIRST = 111;
    public final static int TYPE_STICKER_SPAM_FIRST = 112;
    public final static int TYPE_STICKER_SHARE_FIRST = 113;

    public final static int TYPE_STICKER_DOWNLOAD = 100;
    public final static int TYPE_STICKER_LIKE = 101;
    public final static int TYPE_STICKER_SPAM = 102;
    public final static int TYPE_STICKER_SHARE = 103;

    /**
     * Pack codes repeat the sticker scheme in the 200 range: plain codes are 200 to 203 and the
     * FIRST codes are 210 to 213, with the same last-digit actions.
     */
    public final static int TYPE_PACK_DOWNLOAD_FIRST = 210;
    public final static int TYPE_PACK_LIKE_FIRST = 211;
    public final static int TYPE_PACK_SPAM_FIRST = 212;
    public final static int TYPE_PACK_SHARE_FIRST = 213;

    public final static int TYPE_PACK_DOWNLOAD = 200;
    public final static int TYPE_PACK_LIKE = 201;
    public final static int TYPE_PACK_SPAM = 202;
    public final static int TYPE_PACK_SHARE = 203;

    private String msgId;
    private int type;
    private int status;
    private int level;
    private String title;
    private String content;
    private String iconUrl;
    private String posterUrl;
    private String targetId;
    private String targetLink;// 目标链接
    private Date createTime;// 创建时间
    private Date updateTime;// 更新时间
    private UserInfo userInfo;// 用户信息
    /**
     * Starts as an empty ArrayList, so getImgUrls returns a list even when nothing was set, unless
     * setImgUrls later stores null.
     */
    private List<String> imgUrls = new ArrayList<>();// 图片地址

    /**
     * Leaves every field at null or zero, except imgUrls, which is an empty list.
     */
    public Message() {
    }

    /**
     * Sets ten fields only; createTime, updateTime and userInfo stay null, and imgUrls stays
     * empty.
     */
    public Message(String msgId, int type, int status, int level, String title, String content, String iconUrl, String posterUrl, String targetId, String targetLink) {
        this.msgId = msgId;
        this.type = type;
        this.status = status;
        this.level = level;
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
        this.posterUrl = posterUrl;
        this.targetId = targetId;
        this.targetLink = targetLink;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this message.
     */
    public List<String> getImgUrls() {
        return imgUrls;
    }

    public int getLevel() {
        return level;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetLink() {
        return targetLink;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetLink(String targetLink) {
        this.targetLink = targetLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Prints neither createTime nor updateTime; userInfo is printed through its own toString,
        // or as "null" when unset.
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", level=" + level +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", targetId='" + targetId + '\'' +
                ", targetLink='" + targetLink + '\'' +
                ", userInfo=" + userInfo +
                ", imgUrls=" + imgUrls +
                '}';
    }

    /**
     * Static nested class, so it holds no reference to an enclosing Message and can be built on
     * its own, either empty or from name, id and avatar.
     */
    public static class UserInfo {
        private String userName;
        private String userId;
        private String userAvatar;

        public UserInfo() {
        }

        public UserInfo(String userName, String userId, String userAvatar) {
            this.userName = userName;
            this.userId = userId;
            this.userAvatar = userAvatar;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            // Prints all three fields in declaration order, with null fields shown as "null".
            return "UserInfo{" +
                    "userName='" + userName + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userAvatar='" + userAvatar + '\'' +
                    '}';
        }
    }

}
