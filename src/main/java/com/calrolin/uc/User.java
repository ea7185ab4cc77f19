/*
 * Holds one user's profile as a model that ModelParser can build from JSON. The fields cover
 * identity, publisher links, language settings, social names, interest tags, upload and download
 * counters, and the role and PGC flags. convertMap turns a User into a flat key/value map, reading
 * the device id from PreferenceStore for the "token" key. It calls addSnsInfoToMap and
 * addUserSubmitInfoMap to add nested JSON values. supplyModel is the parsing hook that fills the
 * group object and the favorTag list from a JSONObject.
 */
package com.calrolin.uc;

import app.storage.PreferenceStore;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends ModelParser {
    private static final String TAG = "User";

    private String id;
    private String name;
    private String providerId;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;

    private String lang;
    private String country;
    private String photoUrl;
    private Integer sex;
    private Integer age;
    private String groupId;
    /**
     * Kept apart from groupId: supplyModel fills group from the "group" JSON value, while groupId
     * changes only through its setter, so the two can disagree.
     */
    private Group group;
    private long contentLang;
    /**
     * Sent by convertMap only when greater than zero, so the default 0 or a negative value leaves
     * the key out; contentLang and installLang are always sent, zero included.
     */
    private long fixLang;
    private String background;
    private long installLang;
    private long clientVer;
    private int followers;
    private int followings;
    private String desc;
    private String bio;
    private String website;
    /**
     * Holds the two social account names; both setters ignore null or empty input, so a name once
     * set can only be replaced by a non-empty one, and the copy constructor copies both names as
     * they stand.
     */
    public static class SNSInfo extends ModelParser{
        String fbName;
        String insName;

        public SNSInfo() {

        }

        public SNSInfo(String fbName, String insName) {
            this.fbName = fbName;
            this.insName = insName;
        }

        public SNSInfo(SNSInfo old) {
            this.fbName = old.fbName;
            this.insName = old.insName;
        }

        public String getFbName() {
            return fbName;
        }

        public String getInsName() {
            return insName;
        }

        public void setFbName(String fbName) {
            // An empty name returns early, so setFbName("") keeps the previous value rather than
            // clearing it; the same rule holds in setInsName.
            if(StringUtils.isEmpty(fbName)) {
                return ;
            }
            this.fbName = fbName;
        }

        public void setInsName(String insName) {
            if(StringUtils.isEmpty(insName)) {
                return ;
            }
            this.insName = insName;
        }

        @Override
        public String toString() {
            return "SNSInfo{" +
                    "fbName='" + fbName + '\'' +
                    ", insName='" + insName + '\'' +
                    '}';
        }
    }

    private SNSInfo snsInfo;           //用户社交链接
    /**
     * Starts as an empty list so supplyModel can clear and refill it in place; setFavorTag swaps
     * in the caller's list itself.
     */
    private List<String> favorTag = new ArrayList<>(); //用户喜好


    private long uploadPackCount;   //上传的贴纸包数量
    private long uploadStickerCount; //上传的贴纸数量
    private long downloadPackCount; //下载的贴纸包数量
    private long downloadStickerCount;//下载的贴纸数量

    private int role = 0;//0普通，1为管理员
    private int pgc = 0;//0普通，1为pgc
    private String proType;
    private String proId;
    private String proInfo;

    /**
     * Leaves every field at its default: favorTag an empty list, role and pgc 0, the numbers 0 and
     * the objects null.
     */
    public User() {
    }

    /**
     * A null user gives Collections.EMPTY_MAP, which is immutable, so a caller that adds to the
     * result gets UnsupportedOperationException. Otherwise the method builds a new HashMap. id,
     * name, providerId, lang, country, contentLang, installLang, clientVer, website and bio are
     * always put, even when null. The publisher links, photoUrl, fixLang, token, snsInfo, sex, age
     * and favorTag are put only when set.
     */
    public static Map<String, Object> convertMap(User user) {
        if(user == null) {
            return Collections.EMPTY_MAP;
        }

        Map<String, Object> map = new HashMap<>();

        map.put("id", user.getId());
        map.put("name", user.getName());
        map.put("providerId", user.getProviderId());

        if(!StringUtils.isEmpty(user.getPublisherEmail()))
            map.put("publisherEmail", user.getPublisherEmail());
        if(!StringUtils.isEmpty(user.getPublisherWebsite()))
            map.put("publisherWebsite", user.getPublisherWebsite());
        if(!StringUtils.isEmpty(user.getPrivacyPolicyWebsite()))
            map.put("privacyPolicyWebsite", user.getPrivacyPolicyWebsite());
        if(!StringUtils.isEmpty(user.getLicenseAgreementWebsite()))
            map.put("licenseAgreementWebsite", user.getLicenseAgreementWebsite());

        // The preference default is the text "null", so a missing device_id and a stored "null"
        // are both skipped by the check below, as is an empty value.
        String deviceId = PreferenceStore.getInstance().getString("device_id", "null");
        if(!StringUtils.isEmpty(deviceId) && !StringUtils.equalsText(deviceId, "null")) {
            map.put("token", deviceId);
        }
        map.put("lang", user.getLang());
        map.put("country", user.getCountry());

        if(!StringUtils.isEmpty(user.getPhotoUrl())) {
            map.put("photoUrl", user.getPhotoUrl());
        }

        if(user.getFixLang() > 0) {
            map.put("fixLang", user.getFixLang());
        }
        map.put("contentLang", user.getContentLang());
        map.put("installLang", user.getInstallLang());
        map.put("clientVer", user.getClientVer());
        map.put("website", user.getWebsite());
        map.put("bio", user.getBio());

        // These helpers add only the keys snsInfo, sex, age and favorTag, none of which is put
        // above, so calling them last changes no earlier entry.
        addSnsInfoToMap(map, user.getSnsInfo());
        /*
            修改用户信息及兴趣
        */
        addUserSubmitInfoMap(map, user);

        return map;
    }

    /**
     * Puts a JSONObject, not a string, under "snsInfo", and only when snsInfo is non-null and has
     * at least one non-empty name. For example, fbName "a" with an empty insName gives
     * {"fbName":"a"}. The try is there because org.json's put declares a checked JSONException,
     * which is swallowed here.
     */
    public static void addSnsInfoToMap(Map<String,Object> map, SNSInfo snsInfo) {
        if(snsInfo != null && (!StringUtils.isEmpty(snsInfo.getFbName()) || !StringUtils.isEmpty(snsInfo.getInsName()))) {
            JSONObject snsJsonObject = new JSONObject();
            try {
                if(!StringUtils.isEmpty(snsInfo.getFbName())) {
                    snsJsonObject.put("fbName", snsInfo.getFbName());
                }
                if(!StringUtils.isEmpty(snsInfo.getInsName())) {
                    snsJsonObject.put("insName", snsInfo.getInsName());
                }
            } catch (Exception e) {

            }

            map.put("snsInfo", snsJsonObject);
        }
    }

    /**
     * user is dereferenced directly, so it must be non-null; convertMap only calls this after its
     * own null check. A null sex or age leaves that key out. favorTag becomes a JSONArray in list
     * order, and it is skipped when CollectionUtils reports the list as empty.
     */
    public static void addUserSubmitInfoMap(Map<String,Object> map, User user) {
        if(user.getSex() != null) {
            map.put("sex", user.getSex());
        }
        if(user.getAge() != null) {
            map.put("age", user.getAge());
        }
        if(!CollectionUtils.isEmptyCollection(user.getFavorTag())){
            JSONArray tagArray = new JSONArray();

            for (String tag : user.getFavorTag()) {
                tagArray.put(tag);
            }
            map.put("favorTag", tagArray);
        }
    }

    /**
     * Returns "VUser" only when pgc is exactly 1, and "User" in every other case.
     */
    public String getAuthorTypeName() {
        if(isPGC()) {
            return "VUser";
        }
        return "User";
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

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public void setPublisherEmail(String publisherEmail) {
        this.publisherEmail = publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public void setPublisherWebsite(String publisherWebsite) {
        this.publisherWebsite = publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public void setPrivacyPolicyWebsite(String privacyPolicyWebsite) {
        this.privacyPolicyWebsite = privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public void setLicenseAgreementWebsite(String licenseAgreementWebsite) {
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public long getContentLang() {
        return contentLang;
    }

    public void setContentLang(long contentLang) {
        this.contentLang = contentLang;
    }

    public long getFixLang() {
        return fixLang;
    }

    public void setFixLang(long fixLang) {
        this.fixLang = fixLang;
    }

    public long getInstallLang() {
        return installLang;
    }

    public void setInstallLang(long installLang) {
        this.installLang = installLang;
    }

    public long getClientVer() {
        return clientVer;
    }

    public void setClientVer(long clientVer) {
        this.clientVer = clientVer;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public SNSInfo getSnsInfo() {
        return snsInfo;
    }

    public void setSnsInfo(SNSInfo snsInfo) {
        this.snsInfo = snsInfo;
    }

    public long getUploadPackCount() {
        return uploadPackCount;
    }

    public void setUploadPackCount(long uploadPackCount) {
        this.uploadPackCount = uploadPackCount;
    }

    public long getUploadStickerCount() {
        return uploadStickerCount;
    }

    public void setUploadStickerCount(long uploadStickerCount) {
        this.uploadStickerCount = uploadStickerCount;
    }

    public long getDownloadPackCount() {
        return downloadPackCount;
    }

    public void setDownloadPackCount(long downloadPackCount) {
        this.downloadPackCount = downloadPackCount;
    }

    public long getDownloadStickerCount() {
        return downloadStickerCount;
    }

    public void setDownloadStickerCount(long downloadStickerCount) {
        this.downloadStickerCount = downloadStickerCount;
    }

    public List<String> getFavorTag() {
        return favorTag;
    }

    public void setFavorTag(List<String> favorTag) {
        this.favorTag = favorTag;
    }

    public int getRole() {
        return role;
    }

    /**
     * True only for role 1; any other value, including values other than 0, reads as not admin.
     */
    public boolean isAdmin() {
        return role == 1;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * The flag is stored as an int, so true becomes 1 and false becomes 0; isPGC tests for 1, so a
     * pgc of 2 would read as false.
     */
    public void setPGC(boolean pgc) {
        this.pgc = pgc ? 1 : 0;
    }
    public boolean isPGC() {
        return pgc == 1;
    }
    /**
     * Reads and writes the background field, which has no other accessor; toString prints it, but
     * convertMap never sends it.
     */
    public void setPGCBackground(String background) {
        this.background = background;
    }
    public String getPGCBackground() {
        return background;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getProInfo() {
        return proInfo;
    }

    public void setProInfo(String proInfo) {
        this.proInfo = proInfo;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    /**
     * Parses group from the "group" value with ModelParser.createModel before reading the tags, so
     * group is set even if the tag loop later fails. favorTag is replaced only when a "favorTag"
     * array is present, and a missing key keeps the current list. clear() runs before the adds, so
     * parsing twice does not double the tags. If getString throws partway, the catch leaves the
     * tags read so far; for example, a failure at index 2 of a 4-item array keeps 2 tags.
     */
    @Override
    protected void supplyModel(JSONObject jsonObject) {
        try {
            group = ModelParser.createModel(jsonObject.optString("group"), Group.class);
            JSONArray arr = jsonObject.optJSONArray("favorTag");
            if(arr != null) {
                favorTag.clear();
                for(int i=0;i<arr.length();i++) {
                    favorTag.add(arr.getString(i));
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Prints only part of the state: snsInfo, group, groupId, the counters, followers, followings,
     * desc, bio, website, pgc and clientVer are not shown.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", providerId='" + providerId + '\'' +
                ", background='" + background + '\'' +
                ", publisherEmail='" + publisherEmail + '\'' +
                ", publisherWebsite='" + publisherWebsite + '\'' +
                ", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
                ", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", favorTag='" + favorTag + '\'' +
                ", role=" + role +
                ", fixLang=" + fixLang +
                ", contentLang=" + contentLang +
                ", installLang=" + installLang +
                ", proType='" + proType + '\'' +
                ", proInfo='" + proInfo + '\'' +
                ", proId='" + proId + '\'' +
                '}';
    }

    /**
     * Assigns id, name and the four publisher link fields only; every other field keeps the
     * default that the no-arg constructor also leaves.
     */
    public User(String id, String name, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String lang, Date createdAt, Date updatedAt) {
        this.id = id;
        this.name = name;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }
}
