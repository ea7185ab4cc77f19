package remoteconfig;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrolin.uc.Group;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App settings and remote-config values the sticker modules read through
 * ServiceLocator.getService(AppConfig.class) (implemented by app.bridge.PackConfigImpl).
 * The default methods are the other names callers use for the same values.
 */
public interface AppConfig {

    boolean isDefaultDataMode();
    String[] getTagNames();
    boolean isFeatureEnabled();
    String[] getEmptyStickerAnims();
    String[] getDefaultStickerFiles();
    String[] getExtraFiles();
    String[] getStickerFileNames();
    String getGifApiKey();
    boolean isSearchListFlagEnabled();
    long getTenorToKlipyFlag();
    String getAndroidPackage();
    String getIosShareId();
    String getIosLink();
    List getPresetTags();
    boolean isWaToDownloadEnabled();
    boolean isTesterLogin();
    String getSdSpreadDiyConfig();
    String getExtraConfig();
    String getSdSpreadConfig();
    String getWaSessionPushApps();
    Map getPkgInstallDetectMap();
    void removePackDownloadCount();
    void clearUserInfo();
    void showFragment(FragmentActivity activity, FragmentManager fragmentManager, String tag);
    String getPackIdKey();
    String getPackAuthorityKey();
    String getPackNameKey();
    long getWaPushConfigValue();
    long getWaSessionPushAppsInterval();
    int getRequestCode();
    String getAppId();
    Group getGroup();
    int getVersionCode();
    boolean isFirstDay();
    String getContentProviderAuthority();
    int getAddPackRequestCode();
    int getAddPackResultCode();
    int getUploadErrorCode();
    int getNotificationId();
    int getSecondaryNotificationId();
    boolean isDebugPref();
    int getMaxFileSize();
    long getFirstEnterTime();
    boolean isSessionStarted();
    long getContentLangOrDefault();
    boolean isNewUser();
    String getBrandType();
    void release();
    boolean isDefaultCategoryEnabled();
    void init();
    int getActiveDay();
    void sendWaPushNotifications(Context context);
    void setNewUserWaProtectState(int state);
    boolean isStickerGalleryEnabled();
    String getShareLink();
    String getConfigResultKey();
    String getApiBucket();
    long getAppVersionCode();
    boolean isAnimationSupported();
    long getContentLangId();
    String getFeedbackEmail();
    String getPackageName();
    long getUploadPackTimeout();
    String getUploadUrlFormat();
    long getUploadStickerTimeout();
    int getNewUserWaProtectState();

    /** The client version as sent to the servers (client_ver). */
    default String getClientVersion() {
        return String.valueOf(getAppVersionCode());
    }

    default String getClientVer() {
        return getClientVersion();
    }

    default String clientVersion() {
        return getClientVersion();
    }

    /** The MsgEvent code of the "media_permission" event (SAFHintActivity posts it as 900). */
    default int getMediaPermissionCode() {
        return 900;
    }

    /** Brand presets built from assets brand/<name>.webp (BrandHelper); none ship with the app. */
    default String[] getDefaultBrandList() {
        return new String[0];
    }

    default String getAuthority() {
        return getContentProviderAuthority();
    }

    default String getContentAuthority() {
        return getContentProviderAuthority();
    }

    default String getStickerProviderAuthority() {
        return getContentProviderAuthority();
    }

    default long getContentLang() {
        return getContentLangId();
    }

    default long getDefaultContentLang() {
        return getContentLangOrDefault();
    }

    default int getDay() {
        return getActiveDay();
    }

    default int day() {
        return getActiveDay();
    }

    default boolean getFirstDay() {
        return isFirstDay();
    }

    default boolean getFirstIn() {
        return isNewUser();
    }

    default long getFirstEnterAppTime() {
        return getFirstEnterTime();
    }

    default boolean isAppOpened() {
        return isSessionStarted();
    }

    default String getBucket() {
        return getApiBucket();
    }

    default String getExtraStickerPackIdKey() {
        return getPackIdKey();
    }

    default String getExtraAuthorityKey() {
        return getPackAuthorityKey();
    }

    default String getExtraStickerPackNameKey() {
        return getPackNameKey();
    }

    default String getSpreadDiyConfig() {
        return getSdSpreadDiyConfig();
    }

    default Map getTrackedApps() {
        return getPkgInstallDetectMap();
    }

    default long uploadTimeout() {
        return getUploadStickerTimeout();
    }

    default long getGifProviderType() {
        return getTenorToKlipyFlag();
    }

    default String getTenorV2ApiKey() {
        return getGifApiKey();
    }

    default String getBrandName() {
        return getBrandType();
    }

    default long getPushIntervalMinutes() {
        return getWaPushConfigValue();
    }

    default String getPushAppsJson() {
        return getWaSessionPushApps();
    }

    default String getAppStoreId() {
        return getAppId();
    }

    default Group getDefaultGroup() {
        return getGroup();
    }

    default String getDefaultShareLink() {
        return getShareLink();
    }

    default String getIosUrl() {
        return getIosLink();
    }

    default String getAndroidPackageName() {
        return getAndroidPackage();
    }

    default boolean isAnimatedPackSupported() {
        return isAnimationSupported();
    }

    default boolean isWaToDownloadDefaultEnabled() {
        return isWaToDownloadEnabled();
    }

    default int getProtectedState() {
        return getNewUserWaProtectState();
    }

    default String getTrayImageFormat() {
        return getUploadUrlFormat();
    }

    default String[] getDefaultStickerAssets() {
        return getDefaultStickerFiles();
    }

    default void clearUserCache() {
        clearUserInfo();
    }

    /** The WhatsApp link of the configured group, or null. */
    default String getDefaultWaLink() {
        Group group = getGroup();
        return group == null ? null : group.getWaLink();
    }

    /** PreferenceStore flag set once the user is synced with the server. */
    default String getUserSyncedKey() {
        return "user_synced";
    }

    /** The device's region (country code of the default locale). */
    default String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    default void setProtectedState(int state) {
        setNewUserWaProtectState(state);
    }

    /** Lists load the bundled default data instead of asking the server (default-data mode). */
    default boolean isDelayedLoad() {
        return isDefaultDataMode();
    }

    default boolean isAsyncPullEnabled() {
        return isDefaultDataMode();
    }

    default boolean isLocalStickersEnabled() {
        return isDefaultDataMode();
    }

    /** Packs of outside brands (IP packs) are left out of the lists. */
    boolean isHideIpPacks();

    /** Sticker-detail spread entries are shown only when the sd_spread config holds any. */
    default boolean isSdSpreadEnabled() {
        String config = getSdSpreadConfig();
        return config != null && !config.isEmpty();
    }

    /** The content language and whether remote config set it (content_lang above 0). */
    final class Snapshot {
        private final long contentLang;
        private final boolean rc;

        public Snapshot(long contentLang, boolean rc) {
            this.contentLang = contentLang;
            this.rc = rc;
        }

        public long getContentLang() {
            return contentLang;
        }

        public boolean isRc() {
            return rc;
        }
    }

    /** Content language 1 is the app's own default when remote config sets none. */
    default Snapshot readSnapshot() {
        long remote = getContentLangId();
        return remote > 0 ? new Snapshot(remote, true) : new Snapshot(1L, false);
    }

    default Snapshot getConfigSnapshot() {
        return readSnapshot();
    }

    /** Bus event codes UserCenter listens for: sync now, sync once the user is synced, first delayed sync. */
    default int getUserSyncEvent() {
        return 700001;
    }

    default int getUserSyncConfigEvent() {
        return 700002;
    }

    default int getUserSyncDelayEvent() {
        return 700003;
    }

    /** This app's own flavor (com.dratetia.personal), the one with pro users. */
    default boolean isMainFlavor() {
        return app.flavor.FlavorFlags.isMemePersonal();
    }

    /** The user group typed in the SuperMan screen counts only with the debug preference on. */
    default boolean isSuperGroupEnabled() {
        return isDebugPref();
    }

    /** The user pro types (User.getProType) that make a pro user. */
    String[] getProTypes();

    /** Sticker files (paths under filesDir) that seed the anim and the static box pack. */
    String[] getAnimBoxStickers();

    String[] getStaticBoxStickers();

    /** Packs are served with "whatsapp_will_not_cache_stickers" set (remote config). */
    boolean isAvoidCacheEnabled();

    /** Hours a new user waits before the WhatsApp session push (0: no wait). */
    long getNewUserDelayHours();

    /** Drops what the signed-in session cached (API token, anonymous-upload mark). */
    void clearLoginCache();

    /** Bus event code posted before leaving the app for a spread link (900 is the gallery's). */
    default int getSpreadJumpEvent() {
        return getSecondaryNotificationId();
    }

    /**
     * Hook run when WhatsApp's add-pack screen returns (WhatsAppHelper.onActivityResult, request
     * 200), before the result is handled; nothing to do unless the implementation has a step.
     */
    default void onInstallActivityResult() {
    }

    /**
     * Whether a local pack's own publisher may stand in for an online author not stored yet
     * (PackHelper); a remote switch, "show_publisher" = 1, off by default.
     */
    default boolean shouldShowPublisher() {
        return app.config2.RemoteConfigLoader.getInstance().getLongConfig("show_publisher") == 1L;
    }

    /** UserLoginActivity: the terms box starts ticked, as the login sheet's (LoginDialog) does. */
    default boolean isTermsAgreedByDefault() {
        return true;
    }

    /** UserLoginActivity: Facebook sign-in needs the Facebook SDK's app id, which this build sets none of. */
    default boolean isFacebookLoginEnabled() {
        return com.facebook.FacebookSdk.isInitialized() && !android.text.TextUtils.isEmpty(com.facebook.FacebookSdk.getApplicationId());
    }

    /** UserLoginActivity: the Facebook button is shown only beside an enabled Facebook sign-in. */
    default boolean isFacebookLoginHidden() {
        return !isFacebookLoginEnabled();
    }
}
