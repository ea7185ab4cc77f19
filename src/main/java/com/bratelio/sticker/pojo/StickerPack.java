/*
 * Models a sticker pack: its identity, display metadata, publisher links, list of Sticker entries
 * and total size, plus app-side cloud and upload flags. A pack is built from JSON through
 * fromJson, from a Parcel, from the field constructor, or as a new pack by the name-tray-stickers
 * constructors, which mint a prefixed random identifier and fill the store links from the running
 * app. toJson writes the same keys fromJson reads, and writeToParcel mirrors the Parcel
 * constructor field for field, so each pair must change together. The avatar, Extras, cloud and
 * upload fields travel through neither JSON nor Parcel.
 */
package com.bratelio.sticker.pojo;

import core.AppContext;

import app.diversion.GooglePlayHelper;

import remoteconfig.AppConfig;

import app.sticker2.AppStoreLinks;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sticker5.ServiceLocator;

public class StickerPack implements Parcelable {

    private static final String TAG = "StickerPack";

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
    private String identifier;
    private String name;
    private String publisher;
    private String trayImageFile;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String pkgName;
    private String iosAppStoreLink;
    private List<Sticker> stickers;
    private long totalSize;
    private String androidPlayStoreLink;
    private boolean isWhitelisted;
    /**
     * Defaults to "1", and the field constructor also replaces an empty argument with "1".
     * setImageDataVersion stores whatever it is given, so fromJson stores "" when the key is
     * missing.
     */
    private String imageDataVersion = "1";
    private boolean avoidCache = false;
    /**
     * Transient and outside both serializations, so the avatar is lost on any Parcel or JSON round
     * trip.
     */
    private transient String avatar;
    private transient Extras mExtras = new Extras();
    private boolean isCloudPack;
    private boolean isUploaded;
    private boolean animatedStickerPack;

    /**
     * An upload status key with its four state codes, numbered 1 through 4.
     */
    public static final String EXT_UPLOAD_STATUS = "upload_status";
    public static final int EXT_UPLOAD_START = 1;
    public static final int EXT_UPLOAD_PROGRESS = 2;
    public static final int EXT_UPLOAD_SUCC = 3;
    public static final int EXT_UPLOAD_FAILED = 4;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String imageDataVersion, boolean avoidCache, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       String pkgName, boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        // A null or empty version becomes "1", so a pack built here never carries an empty
        // version.
        if (StringUtils.isEmpty(imageDataVersion)) {
            this.imageDataVersion = "1";
        } else {
            this.imageDataVersion = imageDataVersion;
        }
        this.avoidCache = avoidCache;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.pkgName = pkgName;
        this.animatedStickerPack = animatedStickerPack;
    }

    /**
     * Sets the same defaults as the field initializers. identifier, name and stickers stay null
     * until they are set, so getStickers returns null until setStickers or fromJson fills the
     * list.
     */
    public StickerPack() {
        publisherEmail = null;
        publisherWebsite = null;
        privacyPolicyWebsite = null;
        licenseAgreementWebsite = null;
        imageDataVersion = "1";
        avoidCache = false;
        pkgName = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each boolean travels as a
     * byte in which any nonzero value means true.
     */
    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        pkgName = in.readString();
        iosAppStoreLink = in.readString();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        totalSize = in.readLong();
        androidPlayStoreLink = in.readString();
        isWhitelisted = in.readByte() != 0;
        imageDataVersion = in.readString();
        avoidCache = in.readByte() != 0;
        animatedStickerPack = in.readByte() != 0;
    }

    /**
     * Builds a new user-made pack whose identifier is "ugc_" plus a random UUID, so each call
     * yields a distinct pack. The publisher is the placeholder text that obtainPublisher later
     * replaces with the current user's name. totalSize is fixed at 1024 instead of being summed
     * from the stickers, and the list is kept as passed, without the 30-item cap of setStickers.
     */
    public StickerPack(String name, String trayImageFile, List<Sticker> stickers) {
        this.identifier = "ugc_" + UUID.randomUUID().toString();
        this.name = name;
        this.publisher = "TAP VIEW MORE ⬇️";
        this.trayImageFile = trayImageFile;
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.pkgName = AppContext.getContext().getPackageName();
        // The iOS link is built from the App Store id that AppConfig supplies, and AppConfig is
        // looked up through ServiceLocator while this constructor runs.
        this.iosAppStoreLink = AppStoreLinks.getAppStoreUrl(ServiceLocator.getService(AppConfig.class).getAppStoreId());
        this.stickers = stickers;
        this.totalSize = 1024;
        // pkgName must already be set at this point, because getKey returns pkgName and its value
        // becomes the content of the store link.
        this.androidPlayStoreLink = GooglePlayHelper.linkBuilder()
                .withPackageName(AppContext.getContext().getPackageName())
                .withSource("pack")
                .withContent(getKey())
                .withCampaign("pack_return")
                .build();
        isWhitelisted = true;
    }

    /**
     * Works like the three-argument constructor except for the identifier prefix, which is
     * "gallery_" when isGalleryPack is true and "ugc_" otherwise. getType reports only "ugc_"
     * packs as UGC, so gallery packs come out as DEFAULT.
     */
    public StickerPack(String name, String trayImageFile, List<Sticker> stickers, boolean isGalleryPack) {
        if (isGalleryPack) {
            this.identifier = "gallery_" + UUID.randomUUID().toString();
        } else {
            this.identifier = "ugc_" + UUID.randomUUID().toString();
        }
        this.name = name;
        this.publisher = "TAP VIEW MORE ⬇️";
        this.trayImageFile = trayImageFile;
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.pkgName = AppContext.getContext().getPackageName();
        this.iosAppStoreLink = AppStoreLinks.getAppStoreUrl(ServiceLocator.getService(AppConfig.class).getAppStoreId());
        this.stickers = stickers;
        this.totalSize = 1024;
        this.androidPlayStoreLink = GooglePlayHelper.linkBuilder()
                .withPackageName(AppContext.getContext().getPackageName())
                .withSource("pack")
                .withContent(getKey())
                .withCampaign("pack_return")
                .build();
        isWhitelisted = true;
    }

    /**
     * Missing optional keys read as "" or false through optString and optBoolean, while a missing
     * stickers array makes getJSONArray throw, so the whole parse fails. Each sticker is parsed on
     * its own; an entry that throws, such as one that is not an object and so reaches
     * Sticker.fromJson as null, is dropped and the rest are kept. The list is assigned directly,
     * so the 30-item cap of setStickers is not applied and totalSize stays 0.
     */
    public static StickerPack fromJson(JSONObject item) throws Exception {
        StickerPack stickerPack = new StickerPack();
        stickerPack.setIdentifier(item.optString("identifier"));
        stickerPack.setName(item.optString("name"));
        stickerPack.setPublisher(item.optString("publisher"));
        stickerPack.setTrayImageFile(item.optString("tray_image_file"));
        stickerPack.setImageDataVersion(item.optString("image_data_version"));
        stickerPack.setAvoidCache(item.optBoolean("avoid_cache"));
        stickerPack.publisherEmail = item.optString("publisher_email");
        stickerPack.publisherWebsite = item.optString("publisher_website");
        stickerPack.privacyPolicyWebsite = item.optString("privacy_policy_website");
        stickerPack.licenseAgreementWebsite = item.optString("license_agreement_website");
        stickerPack.pkgName = item.optString("pkg_name");
        stickerPack.setAnimatedStickerPack(item.optBoolean("animated_sticker_pack"));

        JSONArray stickersJSONArray = item.getJSONArray("stickers");
        stickerPack.stickers = new ArrayList<>();
        for (int i = 0; i < stickersJSONArray.length(); i++) {
            try {
                Sticker sticker = Sticker.fromJson(stickersJSONArray.optJSONObject(i));
                stickerPack.getStickers().add(sticker);
            } catch (Exception ex) {
                //ignore current sticker
            }
        }
        return stickerPack;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public String getAvatar() {
        return avatar;
    }

    public Extras getExtras() {
        return mExtras;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImageDataVersion() {
        return imageDataVersion;
    }

    public String getIosAppStoreLink() {
        return iosAppStoreLink;
    }

    /**
     * The key is the raw pkgName, not the resolved name that getPkgName returns.
     */
    public String getKey() {
        return pkgName;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses pkgName through PackOnlineInfo and returns its Android package name when that is
     * non-empty, and the stored pkgName unchanged otherwise.
     */
    public String getPkgName() {
        if (!TextUtils.isEmpty(PackOnlineInfo.create(pkgName).getAndroidPkgName())) {
            return PackOnlineInfo.create(pkgName).getAndroidPkgName();
        } else {
            return pkgName;
        }
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    /**
     * Classifies a pack by identifier prefix, giving "UGC" for "ugc_" and "DEFAULT" for anything
     * else; any exception thrown by the prefix check yields "UNKNOW".
     */
    public String getType() {
        try {
            if (StringUtils.startsWith(identifier, "ugc_")) {
                return "UGC";
            } else {
                return "DEFAULT";
            }
        } catch (Exception e) {
            return "UNKNOW";
        }
    }

    public boolean isAnimatedStickerPack() {
        return animatedStickerPack;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public boolean isCloudPack() {
        return isCloudPack;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public boolean isWhitelisted() {
        return isWhitelisted;
    }

    /**
     * Returns the stored publisher unless it equals the placeholder set by the creation
     * constructors, in which case the current user's name from UserCenter is returned instead.
     */
    public String obtainPublisher() {
        if (!TextUtils.equals("TAP VIEW MORE ⬇️", publisher)) {
            return publisher;
        } else {
            return UserCenter.getInstance().getUser().getName();
        }
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setAnimatedStickerPack(boolean animatedStickerPack) {
        this.animatedStickerPack = animatedStickerPack;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvoidCache(boolean avoidCache) {
        this.avoidCache = avoidCache;
    }

    public void setCloudPack(boolean cloudPack) {
        isCloudPack = cloudPack;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public void setIsWhitelisted(boolean whitelisted) {
        isWhitelisted = whitelisted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * A null list is ignored and leaves stickers and totalSize unchanged. Otherwise only the first
     * 30 entries are kept, as a subList view backed by the caller's list, and totalSize is
     * recomputed as the sum of their sizes; for example, 40 stickers of 1000 bytes each keep 30
     * and set totalSize to 30000.
     */
    public void setStickers(List<Sticker> stickers) {
        if (stickers != null) {
            this.stickers = stickers.subList(0, Math.min(stickers.size(), 30));
            this.totalSize = 0;
            for (Sticker sticker : this.stickers) {
                totalSize += sticker.size;
            }
        }
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    /**
     * Writes the pack in the key layout that fromJson reads. Each sticker contributes only
     * image_file and emojis, and a null or empty emoji list is written as an empty array.
     */
    public JSONObject toJson() throws Exception {
        JSONArray stickersJSONArray = new JSONArray();
        for (Sticker sticker : stickers) {
            JSONObject stickerJson = new JSONObject();
            stickerJson.put("image_file", sticker.imageFileName);
            JSONArray emojiJSONArray = new JSONArray();
            if (!CollectionUtils.isEmpty(sticker.emojis)) {
                for (String emoji : sticker.emojis) {
                    emojiJSONArray.put(emoji);
                }
            }
            stickerJson.put("emojis", emojiJSONArray);
            stickersJSONArray.put(stickerJson);
        }

        JSONObject stickerPackJSON = new JSONObject();
        stickerPackJSON.put("identifier", identifier);
        // The default name "Pack" and the default publisher "ME" are written into the fields
        // themselves as well as the output, so calling toJson changes the object.
        name = StringUtils.isEmpty(name) ? "Pack" : name;
        stickerPackJSON.put("name", name);

        publisher = StringUtils.isEmpty(publisher) ? "ME" : publisher;
        stickerPackJSON.put("publisher", publisher);
        stickerPackJSON.put("tray_image_file", trayImageFile);
        stickerPackJSON.put("image_data_version", imageDataVersion);
        stickerPackJSON.put("avoid_cache", avoidCache);
        stickerPackJSON.put("publisher_email", publisherEmail);
        stickerPackJSON.put("publisher_website", publisherWebsite);
        stickerPackJSON.put("privacy_policy_website", privacyPolicyWebsite);
        stickerPackJSON.put("license_agreement_website", licenseAgreementWebsite);
        stickerPackJSON.put("pkg_name", pkgName);
        stickerPackJSON.put("stickers", stickersJSONArray);
        stickerPackJSON.put("animated_sticker_pack", animatedStickerPack);
        return stickerPackJSON;
    }

    @Override
    public String toString() {
        return "StickerPack{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", trayImageFile='" + trayImageFile + '\'' +
                ", imageDataVersion='" + imageDataVersion + '\'' +
                ", avoidCache='" + avoidCache + '\'' +
                ", publisherEmail='" + publisherEmail + '\'' +
                ", publisherWebsite='" + publisherWebsite + '\'' +
                ", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
                ", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", iosAppStoreLink='" + iosAppStoreLink + '\'' +
                ", stickers=" + stickers +
                ", totalSize=" + totalSize +
                ", androidPlayStoreLink='" + androidPlayStoreLink + '\'' +
                ", isWhitelisted=" + isWhitelisted +
                ", isCloudPack=" + isCloudPack +
                ", isUploaded=" + isUploaded +
                ", animatedStickerPack=" + animatedStickerPack +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stickers go through writeTypedList, which relies on Sticker's own writeToParcel for each
     * entry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(pkgName);
        dest.writeString(iosAppStoreLink);
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        dest.writeString(androidPlayStoreLink);
        dest.writeByte((byte)(isWhitelisted ? 1 : 0));
        dest.writeString(imageDataVersion);
        dest.writeByte((byte)(avoidCache ? 1 : 0));
        dest.writeByte((byte)(animatedStickerPack ? 1 : 0));
    }
}
