/*
 * Gives the rest of the app one lazily created, shared instance through which every remote setting
 * is read as a typed value, with a per-getter fallback when a key is unset or unreadable. Each
 * public getter names a key and passes it to one of the private converters (longOf, intOf,
 * doubleOf, boolOf, jsonOf, stringListOf, modelOf). All of these start from getConfigString.
 * Nothing is cached: every call reads the current value again and parses it again, so a value
 * activated later shows up on the next call. The nested AdLtvThreshold, ToolsMakerAdConfig and
 * LongPressConfig classes wrap one parsed JSON object each and answer from it with their own
 * defaults.
 */
package app.config2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.data.config.PushRecallConfig;
import com.bratelio.sticker.moudle.detail.retain.LorsaVoConfig;
import com.bratelio.sticker.moudle.flash.FlashNotiRequestConfig;
import com.bratelio.sticker.moudle.flash.FlashNotiRequestConfigJsonAdapter;
import com.bratelio.sticker.moudle.main.ad.QuitRecConfig;
import com.bratelio.sticker.moudle.maker.gallery.GalleryEditorEmptyConfig;
import com.bratelio.sticker.moudle.maker.gallery.GalleryEditorEmptyConfigJsonAdapter;
import com.bratelio.sticker.moudle.maker.kit.KitCenterContentConfig;
import com.bratelio.sticker.moudle.maker.anim.entity.MakerEmojiMemeTab;
import com.bratelio.sticker.moudle.maker.pack.connect.MakePackToolsConfig;
import com.bratelio.sticker.moudle.recommend.HDStickerRecommendStyle;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.mvp.sticker.uistyle.SlUiConfig;
import com.calrolin.common.data.ModelParser;
import com.calrolin.uc.Group;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.moshi.Moshi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import core.AppContext;
import log.Logger2;
import superman.SuperManConfig;

/**
 * Typed access to the remote config. The Firebase Remote Config instance gets the built-in
 * defaults of {@link RemoteDefaults} and a fetch on first use; every getter reads its key through
 * SuperManConfig (which answers from the test tool's provider in test mode) at call time.
 * Keys without a value read as the fallback the getter names.
 */
public final class RemoteConfigLoader {

    /**
     * Log tag for the warnings written when a JSON value cannot be parsed.
     */
    private static final String TAG = "RemoteConfigLoader";
    /**
     * One day in milliseconds (86,400,000), the window isFirstDay measures from the install time.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * volatile makes the double-checked locking in getInstance safe: a thread that sees a non-null
     * instance also sees its constructor's writes to config.
     */
    private static volatile RemoteConfigLoader instance;

    /**
     * The one Remote Config instance every read goes through; it is passed to SuperManConfig
     * rather than read directly.
     */
    private final FirebaseRemoteConfig config;

    private RemoteConfigLoader() {
        config = FirebaseRemoteConfig.getInstance();
        // Both calls are asynchronous and neither is awaited. Defaults are registered before the
        // fetch starts, and until the fetch activates, reads return these defaults or the values
        // activated earlier.
        config.setDefaultsAsync(RemoteDefaults.getDefaultConfigMap());
        config.fetchAndActivate();
    }

    public static RemoteConfigLoader getInstance() {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each building an instance and
        // starting a second fetch.
        if (instance == null) {
            synchronized (RemoteConfigLoader.class) {
                if (instance == null) {
                    instance = new RemoteConfigLoader();
                }
            }
        }
        return instance;
    }

    // ---- raw reads ----

    /** The value of key as text ("" when it has none). */
    public String getConfigString(String key) {
        // A null answer is turned into "", so every converter below can treat missing and empty
        // the same way.
        String value = SuperManConfig.getString(config, key);
        return value == null ? "" : value;
    }

    /**
     * page is not a remote key itself; it is looked up inside the app_entrance object by
     * getPageEntrance.
     */
    public String getString(String page, String fallback) {
        return getPageEntrance(page, fallback);
    }

    public long getLongConfig(String key) {
        return longOf(key, 0L);
    }

    /**
     * An empty or unparseable value gives fallback; parseLong has the details.
     */
    private long longOf(String key, long fallback) {
        return parseLong(getConfigString(key), fallback);
    }

    private int intOf(String key, int fallback) {
        // The narrowing cast keeps the low 32 bits, so a value outside int range wraps: 4294967297
        // reads as 1.
        return (int) longOf(key, fallback);
    }

    private double doubleOf(String key, double fallback) {
        // Surrounding spaces are trimmed, so " 2.5 " reads as 2.5. An empty or non-numeric value
        // gives fallback.
        String value = getConfigString(key).trim();
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private boolean boolOf(String key, boolean fallback) {
        String value = getConfigString(key).trim();
        // Only "true" or "false" in any letter case, or "1" or "0", are recognised. Anything else,
        // such as "yes", "2" or an empty value, gives fallback.
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equals("0")) {
            return false;
        }
        return fallback;
    }

    private JSONObject jsonOf(String key) {
        String value = getConfigString(key);
        // An empty value or one that is not a JSON object gives a new empty object rather than
        // null. Callers can chain opt calls safely and receive each opt call's own default.
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONObject(value);
            } catch (Exception e) {
                Logger2.warn(TAG, "not a JSON object: " + key);
            }
        }
        return new JSONObject();
    }

    /**
     * Returns a new list on each call. It is empty when the value is empty or is not a JSON array,
     * because the JSONArray constructor throws before any element is added, so the list is never
     * half filled.
     */
    private List<String> stringListOf(String key) {
        List<String> list = new ArrayList<>();
        String value = getConfigString(key);
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                // optString turns a non-string element into text, so [1,2] gives "1" and "2".
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "not a JSON array: " + key);
        }
        return list;
    }

    /** The config object of key read from its JSON (field names as in the JSON), or null. */
    private <T> T modelOf(String key, Class<T> cls) {
        // May return null, and several getters below replace null with an empty config object.
        return ModelParser.createModel(getConfigString(key), cls);
    }

    private static long parseLong(String value, long fallback) {
        // A null or blank value gives fallback. Otherwise an integer string is tried first, then a
        // decimal one truncated toward zero: "12" gives 12, "12.9" gives 12, "-3.7" gives -3,
        // "1e3" gives 1000, and "abc" gives fallback.
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                // Java's double-to-long cast saturates, so a decimal too large for a long reads as
                // Long.MAX_VALUE and "NaN" reads as 0.
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    // ---- app / api ----

    /** The client version sent to the servers: remote app_version_code, else the installed version code. */
    public long getAppVersionCode() {
        // Only a positive remote value overrides the installed version; 0, a negative value or an
        // unset key falls through to the package manager.
        long remote = longOf("app_version_code", 0L);
        if (remote > 0) {
            return remote;
        }
        try {
            Context context = AppContext.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is used, and on older systems the int versionCode.
            // Any failure in the lookup gives 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getAndroidPackage() {
        return getConfigString("android_package");
    }

    public String getApiBucket() {
        return getConfigString("api_bucket");
    }

    /**
     * Reads the same api_bucket key as getApiBucket.
     */
    public String getBucket() {
        return getApiBucket();
    }

    public String getApiVersion() {
        // The version field inside the http_apis object, or "" when the object or the field is
        // missing.
        return jsonOf("http_apis").optString("version");
    }

    public long getApiExpireTime() {
        return longOf("api_expire_time", 0L);
    }

    public HttpApisConf getHttpApisConf() {
        // Never returns null: when the parser gives null, a default HttpApisConf is returned.
        HttpApisConf conf = ModelParser.createModel(getConfigString("http_apis"), HttpApisConf.class);
        return conf != null ? conf : new HttpApisConf();
    }

    public String getABTestConfig() {
        return getConfigString("ab_test_config");
    }

    public boolean isHttpHeaderV2Enabled() {
        return boolOf("http_header_v2_enable", false);
    }

    public long getUserGroupId() {
        return longOf("user_group_id", 0L);
    }

    public boolean isTesterLogin() {
        return boolOf("tester_login", false);
    }

    public boolean isAuditChannel() {
        // Re-parses http_apis on every call; the audit flag must equal exactly 1.
        return getHttpApisConf().getAudit() == 1;
    }

    public String getExtraConfig() {
        return getConfigString("extra_config");
    }

    public String getKlipyApiKey() {
        return getConfigString("klipy_api_key");
    }

    public String getTenorApiKey() {
        return getConfigString("tenor_api_key");
    }

    public long getTenorToKlipyFlag() {
        return longOf("tenor_to_klipy", 0L);
    }

    // ---- content language ----

    public long getContentLangId() {
        return longOf("content_lang", 0L);
    }

    /**
     * getContentLangOrDefault and getLang both read the same content_lang key, with 0 when it is
     * unset.
     */
    public long getContentLangOrDefault() {
        return getContentLangId();
    }

    public long getLang() {
        return getContentLangId();
    }

    // ---- start / flash ----

    /** Splash time in ms. */
    public long getFlashDelay() {
        // Falls back to 8000 ms when flash_time is unset or not a number.
        return longOf("flash_time", 8000L);
    }

    public boolean isLottieFlashEnabled() {
        return boolOf("lottie_flash_enable", false);
    }

    public long getDynamicLinkTimeout() {
        return longOf("dynamic_link_timeout", 0L);
    }

    public int getMaxNotificationPermissionRequests() {
        // Parses flash_noti_request_count again on each call and takes its count through
        // getConfiguredCount.
        return getFlashNotiRequestConfig().getConfiguredCount();
    }

    /** flash_noti_request_count: a JSON object (FlashNotiRequestConfigJsonAdapter), or a bare request count. */
    public FlashNotiRequestConfig getFlashNotiRequestConfig() {
        String value = getConfigString("flash_noti_request_count");
        String v = value == null ? "" : value.trim();
        // A value starting with "{" goes only through the JSON adapter; a failed or null result
        // gives all-zero fields and never falls through to the number case. For example, "3" gives
        // a count of 3, "2.5" gives 2 through parseLong, and "abc" or an empty value gives 0.
        if (v.startsWith("{")) {
            try {
                // A new Moshi and adapter are built on each call.
                FlashNotiRequestConfig config = new FlashNotiRequestConfigJsonAdapter(new Moshi.Builder().build()).fromJson(v);
                if (config != null) {
                    return config;
                }
            } catch (Exception ignored) {
            }
            return new FlashNotiRequestConfig(0, 0, null, null);
        }
        return new FlashNotiRequestConfig((int) parseLong(v, 0L), 0, null, null);
    }

    /** avatar_ad_config: the avatar/emoji editor's ad JSON (editor_open, editor_random, editor_exit: start, interval). */
    public String getAvatarAdConfig() {
        return getConfigString("avatar_ad_config");
    }

    /** gallery_editor_empty_config: the gallery editor's empty state (GalleryEditorEmptyConfigJsonAdapter); null when unset or unreadable. */
    public GalleryEditorEmptyConfig getGalleryEditorEmptyConfig() {
        // Returns null both when the key is empty and when the adapter throws. It also passes on
        // whatever null the adapter itself returns.
        String value = getConfigString("gallery_editor_empty_config");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new GalleryEditorEmptyConfigJsonAdapter(new Moshi.Builder().build()).fromJson(value);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The start page of page from app_entrance: the "first" entry during the first day after
     * install, the "common" entry after that; fallback when neither names it.
     */
    public String getPageEntrance(String page, String fallback) {
        // For example, app_entrance {"first":{"home":"a"},"common":{"home":"b"}} with page "home"
        // gives "a" two hours after install and "b" three days after. There is no fall-through
        // from "first" to "common": a missing group or entry, or an empty string, gives fallback.
        JSONObject entrance = jsonOf("app_entrance");
        JSONObject group = entrance.optJSONObject(isFirstDay() ? "first" : "common");
        String value = group == null ? "" : group.optString(page);
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static boolean isFirstDay() {
        try {
            Context context = AppContext.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure to read the package info counts as not the first day. A device clock set
            // before the install time makes the difference negative, which also counts as the
            // first day.
            return System.currentTimeMillis() - info.firstInstallTime < DAY_MS;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- ads ----

    public String getAdCommonConf() {
        return getConfigString("ad_common_conf");
    }

    public String getAdPosConf() {
        return getConfigString("ad_pos_conf");
    }

    public String getAdFeedConf() {
        return getConfigString("ad_feed_conf");
    }

    /** The sticker_preview entry of ad_feed_conf. */
    public String getAdFeedDefaultConf() {
        // Re-serialises the nested object to text; gives "" when ad_feed_conf has no
        // sticker_preview object or is not valid JSON.
        JSONObject preview = jsonOf("ad_feed_conf").optJSONObject("sticker_preview");
        return preview == null ? "" : preview.toString();
    }

    public String getAdUserGroupConf() {
        return getConfigString("ad_user_group_conf");
    }

    public String getAdNativeButtonStyleConf() {
        return getConfigString("ad_native_button_style_conf");
    }

    public AdLtvThreshold getAdLtvThreshold() {
        // An unset or malformed ad_ltv_threshold gives an empty object, so every threshold reads
        // as Double.MAX_VALUE.
        return new AdLtvThreshold(jsonOf("ad_ltv_threshold"));
    }

    public int getAdStb1Pos() {
        return intOf("ad_stb1_pos", 0);
    }

    public boolean isAdPdn2Enabled() {
        return boolOf("ad_pdn2_enable", false);
    }

    public boolean isAdMainQuitReverse() {
        return boolOf("ad_main_quit_reverse", false);
    }

    public boolean isAdQd1Style() {
        return boolOf("ad_qd1_style", false);
    }

    public int getMainStyleAdType() {
        return intOf("main_style_ad_type", 0);
    }

    public int getMainQuitConfig() {
        return intOf("main_quit_config", 0);
    }

    public long getPageChangeAdBegin() {
        return longOf("page_change_ad_begin", 0L);
    }

    public long getPageChangeAdRate() {
        return longOf("page_change_ad_rate", 0L);
    }

    public double getTaichi30Value() {
        // The fallback here and in getTaichi30002Value is Double.MAX_VALUE, not 0, for an unset or
        // non-numeric value.
        return doubleOf("taichi_30_value", Double.MAX_VALUE);
    }

    public double getTaichi30002Value() {
        return doubleOf("taichi_30002_value", Double.MAX_VALUE);
    }

    public QuitRecConfig getQuitRecConfig() {
        // Returns null when the parser gives no model; unlike getSlUiConfig there is no default
        // object.
        return modelOf("quit_rec_config", QuitRecConfig.class);
    }

    public ToolsMakerAdConfig getToolsMakerAdConfig() {
        return new ToolsMakerAdConfig(jsonOf("tools_maker_ad_config"));
    }

    public boolean isAllowReward() {
        return boolOf("allow_reward", false);
    }

    public boolean isHdDownloadAdEnabled() {
        return boolOf("hd_download_ad_enable", false);
    }

    public boolean isHdRewardEnabled() {
        return boolOf("hd_reward_enable", false);
    }

    public boolean isShareUnlockEnabled() {
        return boolOf("share_unlock_enable", false);
    }

    public boolean isDownloadLimitEnabled() {
        return boolOf("download_limit_enable", false);
    }

    public int getMaxPackDownloadCount() {
        // Falls back to 15 when max_pack_download_count is unset or not a number.
        return intOf("max_pack_download_count", 15);
    }

    public int getRemoteWaCountLimit() {
        return intOf("wa_count_limit", 0);
    }

    public boolean isHdStickerRecommendEnabled() {
        return boolOf("hdsticker_recommend_enable", false);
    }

    public HDStickerRecommendStyle getHdStickerRecommendStyle() {
        String value = getConfigString("hdsticker_recommend_type");
        if (!TextUtils.isEmpty(value)) {
            try {
                // A parse failure is logged and replaced, like an empty value, with a default
                // HDStickerRecommendStyle.
                return HDStickerRecommendStyle.parse(value);
            } catch (Exception e) {
                Logger2.warn(TAG, "bad config hdsticker_recommend_type: " + e);
            }
        }
        return new HDStickerRecommendStyle();
    }

    // ---- share / send ----

    public String getShareLink() {
        return getConfigString("share_link");
    }

    public String getIosShareId() {
        // getIosShareId and getIosLink each re-parse share_conf and give "" when the field is
        // missing.
        return jsonOf("share_conf").optString("ios_id");
    }

    public String getIosLink() {
        return jsonOf("share_conf").optString("ios_link");
    }

    public String getSendConfig() {
        // getSendConfig, getSendQueueConfig and getSdSendQueue all return the same sd_send_queue
        // value.
        return getConfigString("sd_send_queue");
    }

    public String getSendQueueConfig() {
        return getConfigString("sd_send_queue");
    }

    public String getSdSendQueue() {
        return getConfigString("sd_send_queue");
    }

    public String getSpdSendQueue() {
        // getSpdSendQueue and getSpdSendQueueRaw return the same spd_send_queue text.
        return getConfigString("spd_send_queue");
    }

    public String getSpdSendQueueRaw() {
        return getConfigString("spd_send_queue");
    }

    public String getUcropSendQueue() {
        return getConfigString("ucrop_send_queue");
    }

    public String getMakerResultShareList() {
        return getConfigString("maker_result_share_list");
    }

    /** maker_result_send_queue: its entry for classification when it is a JSON object, else the whole value. */
    public String getMakerResultSendQueue(String classification) {
        String value = getConfigString("maker_result_send_queue");
        // The trim is only used for the object test. For example, {"meme":"a,b"} with
        // classification "meme" gives "a,b", and a missing classification gives "". A value like
        // "x,y" comes back whole and untrimmed, while a value starting with "{" that is not valid
        // JSON gives "".
        if (value.trim().startsWith("{")) {
            return jsonOf("maker_result_send_queue").optString(classification);
        }
        return value;
    }

    /** Share channels of the sticker detail; app_share_config when not set. */
    public String getSdRightShareList() {
        String value = getConfigString("sd_right_share_list");
        // Only an empty value triggers the app_share_config fallback; a value of spaces is
        // returned as it is.
        return TextUtils.isEmpty(value) ? getConfigString("app_share_config") : value;
    }

    /** Share channels of the pack detail; app_share_config when not set. */
    public String getPdRightShareList() {
        String value = getConfigString("pd_right_share_list");
        // Uses the same fallback rule as getSdRightShareList, but for pd_right_share_list.
        return TextUtils.isEmpty(value) ? getConfigString("app_share_config") : value;
    }

    public String getSdSpreadConfig() {
        return getConfigString("sd_spread");
    }

    public String getSdSpreadDiyConfig() {
        return getConfigString("sd_spread_diy");
    }

    public boolean isOpenShareFromOther() {
        return boolOf("open_share_from_other", false);
    }

    // ---- push ----

    public boolean isPushPrefetchEnabled() {
        return boolOf("push_prefetch_enable", false);
    }

    public boolean isPushPdReceiveOpen() {
        return boolOf("push_pd_receive_open", false);
    }

    public boolean isPushSdReceiveOpen() {
        return boolOf("push_sd_receive_open", false);
    }

    public long getPushCompeteTime() {
        return longOf("push_compete_time", 0L);
    }

    public long getPushListSendInterval() {
        return longOf("push_list_send_interval", 0L);
    }

    public double getPushStickerDownloadWeight() {
        // Every push weight getter in this group falls back to 1.0 when its key is unset or not a
        // number.
        return doubleOf("push_sticker_download_weight", 1d);
    }

    public double getPushStickerLikeWeight() {
        return doubleOf("push_sticker_like_weight", 1d);
    }

    public double getPushStickerCollectWeight() {
        return doubleOf("push_sticker_collect_weight", 1d);
    }

    public double getPushStickerCommentWeight() {
        return doubleOf("push_sticker_comment_weight", 1d);
    }

    public double getPushStickerShareWeight() {
        return doubleOf("push_sticker_share_weight", 1d);
    }

    public double getPushPackShareWeight() {
        return doubleOf("push_pack_share_weight", 1d);
    }

    public double getPushPackDownloadWeight() {
        return doubleOf("push_pack_download_weight", 1d);
    }

    public PushRecallConfig getRecallConfig() {
        // May return null when push_recall_config is unset or does not parse.
        return modelOf("push_recall_config", PushRecallConfig.class);
    }

    public long getWaPushConfigValue() {
        // The interval field of wa_session_push, 60 when the field or the whole object is missing.
        return jsonOf("wa_session_push").optLong("interval", 60L);
    }

    public String getWaSessionPushApps() {
        return getConfigString("wa_session_push_apps");
    }

    public long getWaSessionPushAppsInterval() {
        // Falls back to 120 when wa_session_push_apps_interval is unset or not a number.
        return longOf("wa_session_push_apps_interval", 120L);
    }

    /** Seconds before a WA session push is dismissed (0: never). */
    public long getWaSessionPushDismiss() {
        return longOf("wa_session_push_dismiss", 60L);
    }

    public boolean isContentCallbackOpen() {
        // isOpen and time share the key_is_open_content_callback object, with defaults of false
        // and 10000 respectively.
        return jsonOf("key_is_open_content_callback").optBoolean("isOpen", false);
    }

    public long getContentCallbackTime() {
        return jsonOf("key_is_open_content_callback").optLong("time", 10000L);
    }

    // ---- WhatsApp / packs ----

    public boolean isWaToDownloadEnabled() {
        // Unlike most flags here, this one defaults to true.
        return boolOf("wa_to_download", true);
    }

    public boolean isAnimationSupported() {
        return boolOf("support_anim", false);
    }

    public Map<String, String> getPkgInstallDetectMap() {
        // Builds a new map on each call, copying every top-level entry of pkg_install_detect as
        // text. A non-object value gives an empty map.
        Map<String, String> map = new HashMap<>();
        JSONObject json = jsonOf("pkg_install_detect");
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String pkg = it.next();
            map.put(pkg, json.optString(pkg));
        }
        return map;
    }

    public List<String> getAppFamilyPackages() {
        return stringListOf("app_family");
    }

    public Group getGroup() {
        // May return null when group is unset or does not parse.
        return ModelParser.createModel(getConfigString("group"), Group.class);
    }

    public String getBrandType() {
        return getConfigString("brand_type");
    }

    public String getFeedbackEmail() {
        return getConfigString("feedback_email");
    }

    public String getFacebookHandle() {
        return jsonOf("office_contact").optString("facebook");
    }

    public String getInstagramHandle() {
        return jsonOf("office_contact").optString("instagram");
    }

    public int getAppRateControl() {
        return intOf("app_rate_control", 0);
    }

    public boolean isJoinToastCancelable() {
        // Defaults to true when join_toast or its cancelable field is missing.
        return jsonOf("join_toast").optBoolean("cancelable", true);
    }

    public boolean isPopBannerEnabled() {
        return boolOf("pop_banner_enable", false);
    }

    public boolean isShowFeatureSwitch() {
        // The three feature_switch getters each parse the object separately, so two calls can see
        // different fetches.
        return jsonOf("feature_switch").optBoolean("show", false);
    }

    public boolean isSearchFeatureEnabled() {
        return jsonOf("feature_switch").optBoolean("search", false);
    }

    public boolean isWaPackTabEnabled() {
        return jsonOf("feature_switch").optBoolean("wa_pack", false);
    }

    public boolean isSearchListFlagEnabled() {
        return boolOf("search_list_flag", false);
    }

    public boolean isResetUpdateTime() {
        return boolOf("reset_update_time", false);
    }

    public boolean isDalveRoEnabled() {
        return boolOf("dalvero_enable", false);
    }

    public List getPresetTags() {
        // A raw List whose elements are always Strings taken from the preset_tags JSON array.
        return stringListOf("preset_tags");
    }

    /** The preset words of an emotion (mood). */
    public List<String> getAllPresetTags(String mood) {
        // Reads the built-in table of RemoteDefaults rather than any remote key.
        return RemoteDefaults.getMoodStrings(mood);
    }

    public String getMemeTextPresets() {
        return getConfigString("meme_text");
    }

    public List<TabTag> getStickerTabTags() {
        // The whole tab list is parsed from the JSON text of sticker_tab_tags on each call.
        return ModelParser.createModels(getConfigString("sticker_tab_tags"), TabTag.class);
    }

    public boolean isStickerTagMoreEnabled() {
        return boolOf("sticker_tag_more_enable", true);
    }

    public String getMainTabConfig() {
        return getConfigString("main_tab_config");
    }

    public String getEventConf() {
        return getConfigString("event_conf");
    }

    public String getCmpConfigJson() {
        return getConfigString("cmp");
    }

    public String getPlayIntegrityConfig() {
        return getConfigString("play_integrity_api_config");
    }

    public String getEmojiMakerUrl() {
        return getConfigString("emoji_maker_url");
    }

    // ---- detail / preview pages ----

    public long getPackDetailHeaderStyle() {
        return longOf("key_pd_header_style", 0L);
    }

    public long getPackDetailsSwitch() {
        // Falls back to 2 when pack_details_switch is unset or not a number.
        return longOf("pack_details_switch", 2L);
    }

    public int getPdColumnCount() {
        return intOf("pd_column_count", 3);
    }

    public int getPrRelatedHeadPicStyle() {
        return intOf("pr_related_headPic", 0);
    }

    public boolean isCollectionInPd() {
        // Numeric flag: any non-zero number is true. A value like "true" is not a number, so it
        // reads as 0 and gives false here, unlike boolOf.
        return intOf("key_is_open_collection_in_pd", 0) != 0;
    }

    public boolean isCollectionInBigImageSp() {
        return jsonOf("collection_in_big_image").optBoolean("sp", false);
    }

    public boolean isCollectionInBigImageSd() {
        return jsonOf("collection_in_big_image").optBoolean("sd", false);
    }

    public boolean isDetailBackNavigationEnabled() {
        return intOf("detail_back_navigation_enabled", 0) != 0;
    }

    public boolean isSpAdaptiveHeight() {
        return intOf("sp_adaptive_height_enabled", 0) != 0;
    }

    public int getStickerPreviewStyle() {
        return intOf("sticker_preview_style", 1);
    }

    public boolean isSpUiConfigValid() {
        // Checks validity only; the parsed object is discarded. A JSON array or a value of spaces
        // gives false, because new JSONObject throws for both.
        String value = getConfigString("sp_ui_config");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            new JSONObject(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public SlUiConfig getSlUiConfig() {
        SlUiConfig ui = modelOf("sl_ui_config", SlUiConfig.class);
        // A missing or unparseable sl_ui_config gives an SlUiConfig built with null.
        return ui != null ? ui : new SlUiConfig(null);
    }

    public boolean isSpb1Position() {
        return boolOf("spb1_position", false);
    }

    public long getSdOpenTimes() {
        return longOf("sd_open_times", 0L);
    }

    public long getPackOpenTimes() {
        // Returns pack.min_refresh_interval_ms from detail_dialog_banner_refresh_config, or 0 when
        // pack is missing. The key is read and parsed twice in one call.
        return jsonOf("detail_dialog_banner_refresh_config").optJSONObject("pack") == null ? 0L
                : jsonOf("detail_dialog_banner_refresh_config").optJSONObject("pack").optLong("min_refresh_interval_ms", 0L);
    }

    public long getStickerBannerRefreshTime() {
        // Same as the pack case but for the sticker object, with a single parse.
        JSONObject sticker = jsonOf("detail_dialog_banner_refresh_config").optJSONObject("sticker");
        return sticker == null ? 0L : sticker.optLong("min_refresh_interval_ms", 0L);
    }

    /** Whether dialog banners of packs refresh (detail_dialog_banner_refresh_config.pack.enable) for tag. */
    public boolean matchPackDialogBanner(String tag) {
        JSONObject pack = jsonOf("detail_dialog_banner_refresh_config").optJSONObject("pack");
        // True only when pack.enable is true and tag is non-empty; a null or empty tag gives false
        // whatever the config says.
        return pack != null && pack.optBoolean("enable", false) && !TextUtils.isEmpty(tag);
    }

    /** Whether sticker banners refresh (detail_dialog_banner_refresh_config.sticker.enable) for tag. */
    public boolean matchStickerBanner(String tag) {
        JSONObject sticker = jsonOf("detail_dialog_banner_refresh_config").optJSONObject("sticker");
        return sticker != null && sticker.optBoolean("enable", false) && !TextUtils.isEmpty(tag);
    }

    public LorsaVoConfig getLorsaVoConfig() {
        LorsaVoConfig retain = modelOf("pd_retain_config", LorsaVoConfig.class);
        // A missing or unparseable pd_retain_config gives a LorsaVoConfig built with all nulls.
        return retain != null ? retain : new LorsaVoConfig(null, null, null, null);
    }

    public int getEditButtonMode() {
        return intOf("edit_button_mode", 0);
    }

    public boolean isAutoPlayAnim() {
        // Defaults to true. The next three getters return this same auto_play_anim value.
        return boolOf("auto_play_anim", true);
    }

    public boolean getAutoPlayAnimations() {
        return isAutoPlayAnim();
    }

    public boolean isAutoPlayPreview() {
        return isAutoPlayAnim();
    }

    public boolean isFeatureAlwaysOn() {
        return isAutoPlayAnim();
    }

    public boolean isAiCropEnabled() {
        return boolOf("ai_crop_enable", false);
    }

    public boolean isStickerPreviewAiCrop() {
        // Returns the same ai_crop_enable value as isAiCropEnabled.
        return isAiCropEnabled();
    }

    public boolean isNgalleryAiCropEnabled() {
        return boolOf("ngallery_ai_crop_enable", false);
    }

    public boolean getNgalleryAiCropEnabled() {
        // Returns the same value as isNgalleryAiCropEnabled.
        return isNgalleryAiCropEnabled();
    }

    public boolean isUcropSegmentEnabled() {
        return boolOf("ucrop_segment_enable", false);
    }

    public boolean isTenorNgalleryEnabled() {
        return boolOf("tenor_ngallery_enable", false);
    }

    public boolean isWaConnectEnabled() {
        return boolOf("wa_connect_enable", false);
    }

    public boolean isWaConnectForced() {
        return boolOf("wa_connect_forced", false);
    }

    public boolean isConnectGuideEnabled() {
        return boolOf("connect_guide_enable", false);
    }

    public boolean isConnectBannerEnabled() {
        return boolOf("connect_banner_enable", false);
    }

    public boolean isConnectExpEnabled() {
        return boolOf("connect_exp_enable", false);
    }

    public boolean isConnectExp2Enabled() {
        return boolOf("connect_exp2_enable", false);
    }

    public boolean isSharePreloadEnabled() {
        return boolOf("share_preload_enable", false);
    }

    public long getInstallWaitTime() {
        return longOf("install_wait_time", 0L);
    }

    public long getPackDetailCloseTimes() {
        return longOf("pd_close_times", 0L);
    }

    public boolean isBackWithClose() {
        return boolOf("back_with_close", false);
    }

    public int getRelatedSpanCount() {
        return intOf("related_span_count", 3);
    }

    public boolean isRecreateEnabled() {
        return boolOf("recreate_enable", false);
    }

    public long getStickerClickAction() {
        return longOf("pd_sticker_click_action", 0L);
    }

    public int simulateMode() {
        // Falls back to 0 when simulate_mode is unset or not a number.
        return intOf("simulate_mode", 0);
    }

    // ---- slot machine (pd_slotmachine_config) ----

    private JSONObject slotConfig() {
        // Each slot-machine getter re-parses pd_slotmachine_config; missing fields give the
        // defaults shown in each getter.
        return jsonOf("pd_slotmachine_config");
    }

    public int getPdPackPrizePercent() {
        return slotConfig().optInt("pack_prize_percent", 0);
    }

    public int getStickerPrizePercent() {
        return slotConfig().optInt("sticker_prize_percent", 0);
    }

    /** -1 turns the reward off. */
    public int getPdRewardCount() {
        return slotConfig().optInt("reward_count", -1);
    }

    public long getPdSlotRunningTime() {
        // Defaults to 3000 when running_time is missing.
        return slotConfig().optLong("running_time", 3000L);
    }

    // ---- simulated waits ----

    public long getPackSimulateTime() {
        return longOf("pack_simulate_time", 0L);
    }

    public long getStickerSimulateTime() {
        return longOf("sticker_simulate_time", 0L);
    }

    public long getSaveWaitTime() {
        return longOf("save_wait_time", 0L);
    }

    public long getMinLoadingTime() {
        return longOf("min_loading_time", 0L);
    }

    public long minSimulateTime() {
        return longOf("min_simulate_time", 0L);
    }

    // ---- guides (gesture_guide_config) ----

    private JSONObject guideConfig() {
        // Each guide getter below re-parses gesture_guide_config and reads one field of it, with 0
        // or false when it is missing.
        return jsonOf("gesture_guide_config");
    }

    public boolean isGestureClosable() {
        return guideConfig().optBoolean("closable", false);
    }

    public int getPdTapStickerGuide() {
        return guideConfig().optInt("pd_tap_sticker_guide", 0);
    }

    public int getPdClickHereGuide() {
        return guideConfig().optInt("pd_click_here_guide", 0);
    }

    public int getPdClickHereGuideV2() {
        return guideConfig().optInt("pd_click_here_guide_v2", 0);
    }

    public int getSdClickHereGuide() {
        return guideConfig().optInt("sd_click_here_guide", 0);
    }

    public int getSpClickHereGuide() {
        return guideConfig().optInt("sp_click_here_guide", 0);
    }

    public int getPlClickHereGuide() {
        return guideConfig().optInt("pl_click_here_guide", 0);
    }

    public int getSlClickHereGuide() {
        return guideConfig().optInt("sl_click_here_guide", 0);
    }

    public int getSeeDetailGuide() {
        return guideConfig().optInt("see_detail_guide", 0);
    }

    public int getSwipeUpGuide() {
        return guideConfig().optInt("swipe_up_guide", 0);
    }

    public long getPdGuideTimeoutSeconds() {
        return guideConfig().optLong("pd_guide_timeout_seconds", 0L);
    }

    public long getSpGuideTimeoutSeconds() {
        return guideConfig().optLong("sp_guide_timeout_seconds", 0L);
    }

    public int getPlGuideTimes() {
        // pl_guide_times and sl_guide_times are top-level keys, not fields of
        // gesture_guide_config.
        return intOf("pl_guide_times", 0);
    }

    public String getPlTag() {
        return getConfigString("pl_tag");
    }

    public int getSlGuideMaxTimes() {
        return intOf("sl_guide_times", 0);
    }

    public String getSlTags() {
        return getConfigString("sl_tags");
    }

    // ---- main / search / maker ----

    public InputOptions getMainSearchInteractionConf() {
        // Passes the raw text, which may be "", to InputOptions.fromJson for parsing.
        return InputOptions.fromJson(getConfigString("main_search_interaction_conf"));
    }

    public String getMainSearchSuggestStyle() {
        return getConfigString("main_search_suggest_style");
    }

    public int getGroupHoverStyle() {
        return intOf("group_hover_style", 0);
    }

    public boolean isSearchTagEnabled() {
        return boolOf("search_tag_enable", false);
    }

    public boolean isSearchKeywordNormalize() {
        // Same numeric-flag rule as isCollectionInPd: "1" gives true, and "true" gives false.
        return intOf("search_keyword_normalize", 0) != 0;
    }

    public long getSearchResultTabStyle() {
        return longOf("search_result_tab_style", 0L);
    }

    public long getSearchYouMayLikeStyle() {
        return longOf("search_you_may_like_style", 0L);
    }

    public long getTopWordStyle() {
        return longOf("top_word_style", 0L);
    }

    /** search_secondary_position as numbers (e.g. [1,2]). */
    public long[] getSearchSecondaryPosition() {
        // Each element goes through parseLong with fallback 0, so ["1","2.7","x"] gives [1,2,0]. A
        // value that is not an array gives a zero-length array.
        List<String> list = stringListOf("search_secondary_position");
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parseLong(list.get(i), 0L);
        }
        return result;
    }

    public long getYouMayLikeIntervalSec() {
        // The fields of you_may_like_conf default to 3 for interval_sec and 1 for row_count.
        return jsonOf("you_may_like_conf").optLong("interval_sec", 3L);
    }

    public long getYouMayLikeRowCount() {
        return jsonOf("you_may_like_conf").optLong("row_count", 1L);
    }

    public int getStickerChooseIndex() {
        // Falls back to 1 when sticker_choose_index is unset or not a number.
        return intOf("sticker_choose_index", 1);
    }

    public boolean isMainMakeCreatePack() {
        return boolOf("is_open_main_make_create_pack", false);
    }

    public boolean isUserEraseEnabled() {
        // Defaults to true when user_eraseuser_config is unset or not recognised.
        return boolOf("user_eraseuser_config", true);
    }

    public boolean isAfConversionMessageEnabled() {
        return boolOf("af_conversion_message_event", false);
    }

    /** The tabs of the maker's emoji / meme picker (remote config "maker_emoji_meme_list"). */
    public List<MakerEmojiMemeTab> getMakerEmojiMemeList() {
        // The tab list is parsed from the JSON text on each call.
        return ModelParser.createModels(getConfigString("maker_emoji_meme_list"), MakerEmojiMemeTab.class);
    }

    public KitCenterContentConfig getKitCenterContentConfig() {
        KitCenterContentConfig kit = modelOf("kit_center_content_config", KitCenterContentConfig.class);
        // Falls back to an empty KitCenterContentConfig when the parser gives null;
        // getMakePackToolsConfig does the same below.
        return kit != null ? kit : new KitCenterContentConfig();
    }

    public MakePackToolsConfig getMakePackToolsConfig() {
        MakePackToolsConfig tools = modelOf("make_pack_tools_config", MakePackToolsConfig.class);
        return tools != null ? tools : new MakePackToolsConfig();
    }

    public LongPressConfig getLongPressConfig() {
        return new LongPressConfig(jsonOf("long_press_config"));
    }

    public String getEditorChoiceHeaderConfig() {
        return getConfigString("editor_choice_header_config");
    }

    /** A pending pair from ralrerix_config ({"first":..,"second":..}), or null. */
    public Pair<Boolean, String> getRalreRixConfig() {
        JSONObject json = jsonOf("ralrerix_config");
        // Null only when the first field is missing. For example, {"first":true,"second":"abc"}
        // gives (true,"abc"), {"second":"x"} gives null, and a missing second gives "".
        if (!json.has("first")) {
            return null;
        }
        return new Pair<>(json.optBoolean("first"), json.optString("second"));
    }

    // ---- config objects ----

    /** ad_ltv_threshold: the day-revenue thresholds, Top50 first. */
    public static final class AdLtvThreshold {
        /**
         * The array order fixes the index: 0 holds top50Threshold and 4 holds top10Threshold.
         */
        private static final String[] KEYS = {"top50Threshold", "top40Threshold", "top30Threshold",
                "top20Threshold", "top10Threshold"};
        private final double[] values = new double[KEYS.length];

        AdLtvThreshold(JSONObject json) {
            for (int i = 0; i < KEYS.length; i++) {
                // A missing or non-numeric field reads as Double.MAX_VALUE. For example,
                // {"top50Threshold":0.5} gives [0.5, MAX, MAX, MAX, MAX].
                values[i] = json.optDouble(KEYS[i], Double.MAX_VALUE);
            }
        }

        public double[] toArray() {
            // Returns a copy, so changes made by a caller do not reach the stored thresholds.
            return values.clone();
        }
    }

    /**
     * tools_maker_ad_config: {"enable":bool,"diy_random_max":n,"ai_crop_max":n,"interstitialBegin":n,"interstitialRate":n}.
     * With no max given a tool is unlimited (-1, MakerType).
     */
    public static final class ToolsMakerAdConfig {
        /**
         * Keeps the parsed object and reads each field at call time, with the default given in
         * each getter.
         */
        private final JSONObject json;

        ToolsMakerAdConfig(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            return json.optBoolean("enable", false);
        }

        public int diyRandomMaxCount() {
            // Both tool limits default to -1 when the field is missing.
            return json.optInt("diy_random_max", -1);
        }

        public int aiCropMaxCount() {
            return json.optInt("ai_crop_max", -1);
        }

        /** Tool openings before the first interstitial. */
        public long getShowThreshold() {
            // Falls back to 0 when interstitialBegin is missing.
            return json.optLong("interstitialBegin", 0L);
        }

        /** Tool openings between two interstitials. */
        public long getResetCount() {
            // Falls back to 0 when interstitialRate is missing.
            return json.optLong("interstitialRate", 0L);
        }
    }

    /** long_press_config: {"enable":bool,"duration":ms}. */
    public static final class LongPressConfig {
        /**
         * Holds the parsed long_press_config; an unset or malformed key gives an empty object, so
         * enable reads false and duration 0.
         */
        private final JSONObject json;

        LongPressConfig(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            return json.optBoolean("enable", false);
        }

        public long getDuration() {
            return json.optLong("duration", 0L);
        }
    }
}
