/*
 * Models a user-activity notification about a sticker, pack or follow and turns its counters into
 * a push title. Each action's weight is a remotely configured factor times the matching count in
 * data. getMaxWeight compares this bean's counts with the latest stored bean for the same id to
 * find which actions grew and takes the largest of their weights; generatePushContent maps that
 * weight back to an action and builds an English sentence. getPushTitle builds and keeps the title
 * on first use, and getPushTotalWeight sums the weights into one score.
 */
package com.bratelio.sticker.moudle.message.bean;

import app.config2.RemoteConfigLoader;
import app.push2.UserMessageHelper;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log.Logger2;

public class UserMsgPushBean extends ModelParser implements java.io.Serializable {
    private final String TAG = "UesrNoti";
    // 0: sticker, 1: pack, 2: follow
    private int pushType = -1;
    private String cover;
    private long pushTime;
    private String id;
    private String pushTitle;
    /**
     * Counters read by every weight and sentence method; it must be set before those run, since
     * they dereference it.
     */
    private UserMsgPushBean.DataEntity data;

    /**
     * Constant names are concatenated into the push text, so renaming one changes what users read.
     */
    enum TargetType {
        Pack, WA, Sticker,
    }

    enum ActionType {
        commented, shared, liked, collected, downloaded, follow
    }

    /**
     * With no stored bean for this id the stored counts are all zero, so any positive count here
     * counts as growth; e.g. stored share count 3 and current 5 adds the share weight. Share and
     * download apply to both kinds, using pack factors only when pushType is 1; comment, like and
     * collect apply only when pushType is 0.
     */
    private double getMaxWeight() {
        UserMsgPushBean dbBean = UserMessageHelper.Store.getLatest(this.id);

        int current_commentCount = (dbBean == null ? 0 : dbBean.getData().getcCount());
        int current_likeCount = (dbBean == null ? 0 : dbBean.getData().getLCount());
        int current_downloadCount = (dbBean == null ? 0 : dbBean.getData().getDCount());
        int current_shareCount = (dbBean == null ? 0 : dbBean.getData().getSCount());
        int current_collectCount = (dbBean == null ? 0 : dbBean.getData().getbCount());

        List<Double> rankingList = new ArrayList<>();
        // sticker & pack公用权重项
        // 1. shared
        if (current_shareCount < getData().getSCount()) {
            rankingList.add(pushType == 1 ? getPackShareWeight() : getStickerShareWeight());
        }

        // 2. downloaded
        if (current_downloadCount < getData().getDCount()) {
            rankingList.add(pushType == 1 ? getPackDownloadWeight() : getStickerDownloadWeight());
        }

        if (pushType == 0) {
            // sticker专用权重项
            // 1. commented
            if (current_commentCount < getData().getcCount()) {
                rankingList.add(getStickerCommentWeight());
            }
            // 2. liked
            if (current_likeCount < getData().getLCount()) {
                rankingList.add(getStickerLikeWeight());
            }
            // 3. collected
            if (current_collectCount < getData().getbCount()) {
                rankingList.add(getStickerCollectWeight());
            }
        }


        // The list must hold a value because Collections.max throws on an empty list; packs fall
        // back to the share weight, stickers to the comment weight.
        if (rankingList.isEmpty()) {
            // 4. 没有增长项时采用默认推送
            rankingList.add(pushType == 1 ? getPackShareWeight() : getStickerCommentWeight());
        }
        return Collections.max(rankingList);
    }

    /**
     * Each weight is the remote factor times the current count; e.g. a factor of 0.5 and 10
     * downloads give 5.0.
     */
    private double getStickerDownloadWeight() {
        return RemoteConfigLoader.getInstance().getPushStickerDownloadWeight() * getData().getDCount();
    }

    private double getStickerLikeWeight() {
        return RemoteConfigLoader.getInstance().getPushStickerLikeWeight() * getData().getLCount();
    }

    private double getStickerCollectWeight() {
        return RemoteConfigLoader.getInstance().getPushStickerCollectWeight() * getData().getbCount();
    }

    private double getStickerCommentWeight() {
        return RemoteConfigLoader.getInstance().getPushStickerCommentWeight() * getData().getcCount();
    }

    private double getStickerShareWeight() {
        return RemoteConfigLoader.getInstance().getPushStickerShareWeight() * getData().getSCount();
    }

    private double getPackShareWeight() {
        return RemoteConfigLoader.getInstance().getPushPackShareWeight() * getData().getSCount();
    }

    private double getPackDownloadWeight() {
        return RemoteConfigLoader.getInstance().getPushPackDownloadWeight() * getData().getDCount();
    }

    /**
     * Builds the sentence from enum names and counts. Follow text caps the count: 3 gives "3
     * persons follow you", 800 gives "500+ persons follow you", and 1 or 0 uses "person". Other
     * actions read their own counter: 4 likes on a pack give "4 persons liked your Pack", while WA
     * stickers read "You and 4 other liked your Sticker".
     */
    private String getTextFromType(TargetType targetType, ActionType actionType) {
        String action = "";
        Logger2.debug(TAG, "msgType = " + targetType + " actionType = " + actionType);
        if (actionType == ActionType.follow) {
            // follow
            int followNum = getData().getfCount();
            String followCount = followNum > 500 ? "500+" : String.valueOf(followNum);
            String followPerson = followNum > 1 ? " persons " : " person ";
            Logger2.debug(TAG, "generate follow content");
            action = followCount + followPerson + actionType + " you";
        } else {
            int actionCount = 1;
            switch (actionType) {
                case collected:
                    actionCount = getData().getbCount();
                    break;
                case commented:
                    actionCount = getData().getcCount();
                    break;
                case downloaded:
                    actionCount = getData().getDCount();
                    break;
                case liked:
                    actionCount = getData().getLCount();
                    break;
                case shared:
                    actionCount = getData().getSCount();
                    break;
            }
            if (targetType == TargetType.WA) {
                action = "You and " + actionCount + " other " + actionType + " your Sticker";
                Logger2.debug(TAG, "generate wa content");
            } else {
                String actionText;
                String unit_person = "";
                if (actionCount > 1) {
                    unit_person = " persons ";
                } else {
                    unit_person = " person ";
                }
                actionText = actionCount + unit_person + actionType + " your " + targetType;
                action = actionText;
                Logger2.debug(TAG, "generate " + ((pushType == 1) ? "pack" : "sticker") + "content");
            }
        }
        return action;
    }


    public String generatePushContent() {
        if (isFollow()) {
            return getTextFromType(TargetType.Sticker, ActionType.follow);
        }
        TargetType msgType;
        if (pushType == 1) {
            msgType = TargetType.Pack;
            // Exact double comparison works because the max is one of the same products recomputed
            // from unchanged counts; if it also equals the share weight, download wins.
            if (getMaxWeight() == getPackDownloadWeight()) {
                return getTextFromType(msgType, ActionType.downloaded);
            } else {
                return getTextFromType(msgType, ActionType.shared);
            }
        } else {
            double maxWeight = getMaxWeight();
            // Ids starting with "sticker_wa" get the WA wording instead of the per-person count.
            if (StringUtils.startsWithText(this.id, "sticker_wa")) {
                msgType = TargetType.WA;
            } else {
                msgType = TargetType.Sticker;
            }

            // Checked in this order, so ties go to comment, then like, download and share;
            // collected is the remaining case. When no count grew, only the comment weight was
            // ranked, so the text says commented.
            if (maxWeight == getStickerCommentWeight()) {
                return getTextFromType(msgType, ActionType.commented);
            }
            if (maxWeight == getStickerLikeWeight()) {
                return getTextFromType(msgType, ActionType.liked);
            }
            if (maxWeight == getStickerDownloadWeight()) {
                return getTextFromType(msgType, ActionType.downloaded);
            }
            if (maxWeight == getStickerShareWeight()) {
                return getTextFromType(msgType, ActionType.shared);
            }
            return getTextFromType(msgType, ActionType.collected);
        }
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public UserMsgPushBean() {
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }


    public int getPushType() {
        return pushType;
    }


    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    /**
     * A follow message with no id gets the fixed id "follow", written into the field, so this
     * getter changes state.
     */
    public String getId() {
        if (isFollow() && StringUtils.isEmpty(this.id)) {
            this.id = "follow";
        }
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public UserMsgPushBean.DataEntity getData() {
        return data;
    }

    public void setData(UserMsgPushBean.DataEntity data) {
        this.data = data;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    /**
     * The title is generated from the counters only while empty and then kept, so later counter
     * changes do not alter a title already built.
     */
    public String getPushTitle() {
        if (StringUtils.isEmpty(pushTitle)) {
            setPushTitle(generatePushContent());
        }
        return pushTitle;
    }

    public boolean isFollow() {
        return getPushType() == 2;
    }

    // 计算总权重值
    public long getPushTotalWeight() {
        if (pushType == 2) {
            return 0;
        }
        if (pushType == 0) {
            return (long) (getStickerCommentWeight()
                    + getStickerLikeWeight()
                    + getStickerDownloadWeight()
                    + getStickerShareWeight()
                    + getStickerCollectWeight());

        } else {
            return (long) ((getPackDownloadWeight()
                    + getPackShareWeight()) * 2);
        }
    }

    /**
     * Raw counters: getbCount, getcCount, getLCount, getDCount and getSCount feed the collected,
     * commented, liked, downloaded and shared weights and text, and getfCount feeds only the
     * follow text.
     */
    public static class DataEntity extends ModelParser implements java.io.Serializable {
        private int bCount;
        private int cCount;
        private int fCount;
        private int lCount;
        private int dCount;
        private int sCount;

        public int getDCount() {
            return dCount;
        }

        public void setDCount(int dCount) {
            this.dCount = dCount;
        }


        public int getLCount() {
            return lCount;
        }

        public int getSCount() {
            return sCount;
        }

        public int getbCount() {
            return bCount;
        }

        public int getcCount() {
            return cCount;
        }

        public int getfCount() {
            return fCount;
        }

        public void setLCount(int lCount) {
            this.lCount = lCount;
        }

        public void setSCount(int sCount) {
            this.sCount = sCount;
        }

        public void setbCount(int bCount) {
            this.bCount = bCount;
        }

        public void setcCount(int cCount) {
            this.cCount = cCount;
        }

        public void setfCount(int fCount) {
            this.fCount = fCount;
        }
    }
}
