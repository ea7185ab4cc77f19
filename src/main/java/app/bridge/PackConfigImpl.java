/*
 * Supplies the sticker pack module's configuration through the remoteconfig AppConfig interface
 * and keeps no state of its own. Values come from three kinds of source. Some are fixed constants:
 * request and result codes, notification ids, preference keys and identifiers. Some are live reads
 * from the RemoteConfigLoader singleton and from GlobalSettingsHelper. The rest are arrays taken
 * from StickerConstants. Remote config is read on every call and nothing is cached here, so a
 * config refresh shows up on the next call. A few methods change state instead: they clear saved
 * login and user data in PreferenceStore, or forward push and new-user state to helpers.
 */
package app.bridge;

import app.config2.RemoteConfigLoader;
import app.lifecycle.StickerConstants;
import app.push.WaPushNotifier;
import app.sticker.cloud.GlobalSettingsHelper;
import app.sticker2.GifProvider;
import app.storage.PreferenceStore;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrolin.uc.Group;
import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.utils.DebugUtils;

import java.util.List;
import java.util.Map;

import remoteconfig.AppConfig;

public class PackConfigImpl implements AppConfig {

    @Override
    public boolean isDefaultDataMode() {
        return DebugUtils.isDefaultDataMode();
    }

    @Override
    public String[] getTagNames() {
        // Returns the array held by StickerConstants itself, so any change to its elements is seen
        // by every caller; the same holds for the other StickerConstants array getters.
        return StickerConstants.tagNames;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public String[] getEmptyStickerAnims() {
        return StickerConstants.emptyStickerAnims;
    }

    @Override
    public String[] getDefaultStickerFiles() {
        return StickerConstants.defaultStickerFiles;
    }

    @Override
    public String[] getExtraFiles() {
        // A new zero-length array on each call, so the list of extra files is always empty.
        return new String[0];
    }

    @Override
    public String[] getStickerFileNames() {
        return StickerConstants.stickerFileNames;
    }

    @Override
    public String getGifApiKey() {
        // The provider is checked on each call, and it decides which of the two remote config keys
        // is returned.
        if (GifProvider.isKlipy()) {
            return RemoteConfigLoader.getInstance().getKlipyApiKey();
        } else {
            return RemoteConfigLoader.getInstance().getTenorApiKey();
        }
    }

    @Override
    public boolean isSearchListFlagEnabled() {
        return RemoteConfigLoader.getInstance().isSearchListFlagEnabled();
    }

    @Override
    public long getTenorToKlipyFlag() {
        return RemoteConfigLoader.getInstance().getTenorToKlipyFlag();
    }

    @Override
    public String getAndroidPackage() {
        return RemoteConfigLoader.getInstance().getAndroidPackage();
    }

    @Override
    public String getIosShareId() {
        return RemoteConfigLoader.getInstance().getIosShareId();
    }

    @Override
    public String getIosLink() {
        return RemoteConfigLoader.getInstance().getIosLink();
    }

    @Override
    public List getPresetTags() {
        return RemoteConfigLoader.getInstance().getPresetTags();
    }

    @Override
    public boolean isWaToDownloadEnabled() {
        return RemoteConfigLoader.getInstance().isWaToDownloadEnabled();
    }

    @Override
    public boolean isTesterLogin() {
        return RemoteConfigLoader.getInstance().isTesterLogin();
    }

    @Override
    public String getSdSpreadDiyConfig() {
        return RemoteConfigLoader.getInstance().getSdSpreadDiyConfig();
    }

    @Override
    public String getExtraConfig() {
        return RemoteConfigLoader.getInstance().getExtraConfig();
    }

    @Override
    public String getSdSpreadConfig() {
        return RemoteConfigLoader.getInstance().getSdSpreadConfig();
    }

    @Override
    public String getWaSessionPushApps() {
        return RemoteConfigLoader.getInstance().getWaSessionPushApps();
    }

    @Override
    public Map getPkgInstallDetectMap() {
        return RemoteConfigLoader.getInstance().getPkgInstallDetectMap();
    }

    @Override
    public void removePackDownloadCount() {
        GlobalSettingsHelper.removePackDownloadCount();
    }

    @Override
    public void clearUserInfo() {
        // Writes an empty string rather than removing the key, so "user_info" stays present but
        // blank.
        PreferenceStore.getInstance().put("user_info", "");
    }

    @Override
    public void showFragment(FragmentActivity activity, FragmentManager fragmentManager, String tag) {

    }

    @Override
    public String getPackIdKey() {
        // Key names for the pack id, authority and name; renaming one means values stored under
        // the old name are no longer found.
        return "sticker_pack_id";
    }

    @Override
    public String getPackAuthorityKey() {
        return "sticker_pack_authority";
    }

    @Override
    public String getPackNameKey() {
        return "sticker_pack_name";
    }

    @Override
    public long getWaPushConfigValue() {
        return RemoteConfigLoader.getInstance().getWaPushConfigValue();
    }

    @Override
    public long getWaSessionPushAppsInterval() {
        return RemoteConfigLoader.getInstance().getWaSessionPushAppsInterval();
    }

    @Override
    public int getRequestCode() {
        return 1100;
    }

    @Override
    public String getAppId() {
        return "1630343674";
    }

    @Override
    public Group getGroup() {
        return RemoteConfigLoader.getInstance().getGroup();
    }

    @Override
    public int getVersionCode() {
        return 2100740;
    }

    @Override
    public boolean isFirstDay() {
        return GlobalSettingsHelper.isFirstDay();
    }

    @Override
    public String getContentProviderAuthority() {
        return "com.dratetia.personal.stickercontentprovider";
    }

    @Override
    public int getAddPackRequestCode() {
        return 200002;
    }

    @Override
    public int getAddPackResultCode() {
        return 200003;
    }

    @Override
    public int getUploadErrorCode() {
        return 400011;
    }

    @Override
    public int getNotificationId() {
        // Kept distinct from getSecondaryNotificationId, since Android replaces a shown
        // notification when another one is posted with the same id.
        return 900;
    }

    @Override
    public int getSecondaryNotificationId() {
        return 901;
    }

    @Override
    public String[] getProTypes() {
        // Comma-separated in remote config "pro_types"; none when unset.
        String types = RemoteConfigLoader.getInstance().getConfigString("pro_types");
        // The isEmpty check matters because "".split(",") yields one empty element, not zero
        // elements.
        return types.isEmpty() ? new String[0] : types.split(",");
    }

    @Override
    public String[] getAnimBoxStickers() {
        // Comma-separated in remote config "anim_box_stickers"; none when unset.
        String files = RemoteConfigLoader.getInstance().getConfigString("anim_box_stickers");
        return files.isEmpty() ? new String[0] : files.split(",");
    }

    @Override
    public String[] getStaticBoxStickers() {
        String files = RemoteConfigLoader.getInstance().getConfigString("static_box_stickers");
        // For "a,b" this gives {"a","b"}. Trailing empty pieces are dropped, so "a,b," also gives
        // two. Pieces are not trimmed, though, so "a, b" keeps " b" with its space.
        return files.isEmpty() ? new String[0] : files.split(",");
    }

    @Override
    public boolean isAvoidCacheEnabled() {
        // The value is trimmed, then only "true" in any case or "1" counts: " TRUE " gives true,
        // while "yes" or "0" gives false.
        String value = RemoteConfigLoader.getInstance().getConfigString("avoid_cache").trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    @Override
    public long getNewUserDelayHours() {
        return RemoteConfigLoader.getInstance().getLongConfig("new_user_delay_hours");
    }

    @Override
    public void clearLoginCache() {
        // Both stored login entries go: the API authorization and the anonymous upload login.
        PreferenceStore.getInstance().remove("api_authorization");
        PreferenceStore.getInstance().remove("upload_anonymous_login");
    }

    @Override
    public boolean isHideIpPacks() {
        // Store-review (audit) channel: IP packs stay out of the lists.
        return RemoteConfigLoader.getInstance().isAuditChannel();
    }

    @Override
    public boolean isDebugPref() {
        return DebugUtils.isDebugPref();
    }

    @Override
    public int getMaxFileSize() {
        return 500000;
    }

    @Override
    public long getFirstEnterTime() {
        return GlobalSettingsHelper.getFirstEnterTime();
    }

    @Override
    public boolean isSessionStarted() {
        // Reads the shared FlashActivity flag at call time, so the result changes as soon as that
        // flag is set.
        return FlashActivity.sessionStarted.get();
    }

    @Override
    public long getContentLangOrDefault() {
        return RemoteConfigLoader.getInstance().getContentLangOrDefault();
    }

    @Override
    public boolean isNewUser() {
        // Same check as isFirstDay, so the two methods always agree.
        return GlobalSettingsHelper.isFirstDay();
    }

    @Override
    public String getBrandType() {
        return RemoteConfigLoader.getInstance().getBrandType();
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isDefaultCategoryEnabled() {
        // The enabled state of StickerConstants.defaultCategory is read on each call.
        return StickerConstants.defaultCategory.isEnabled();
    }

    @Override
    public void init() {

    }

    @Override
    public int getActiveDay() {
        return GlobalSettingsHelper.getActiveDay();
    }

    @Override
    public void sendWaPushNotifications(Context context) {
        WaPushNotifier.sendNotifications(context);
    }

    @Override
    public void setNewUserWaProtectState(int state) {
        // The value stored through GlobalSettingsHelper here is what getNewUserWaProtectState
        // later reads back.
        GlobalSettingsHelper.setNewUserWaProtectState(state);
    }

    @Override
    public boolean isStickerGalleryEnabled() {
        return GlobalSettingsHelper.isStickerGalleryEnabled();
    }

    @Override
    public String getShareLink() {
        return RemoteConfigLoader.getInstance().getShareLink();
    }

    @Override
    public String getConfigResultKey() {
        return "config_has_result";
    }

    @Override
    public String getApiBucket() {
        return RemoteConfigLoader.getInstance().getApiBucket();
    }

    @Override
    public long getAppVersionCode() {
        return RemoteConfigLoader.getInstance().getAppVersionCode();
    }

    @Override
    public boolean isAnimationSupported() {
        return RemoteConfigLoader.getInstance().isAnimationSupported();
    }

    @Override
    public long getContentLangId() {
        return RemoteConfigLoader.getInstance().getContentLangId();
    }

    @Override
    public String getFeedbackEmail() {
        return RemoteConfigLoader.getInstance().getFeedbackEmail();
    }

    @Override
    public String getPackageName() {
        return "com.dratetia.personal";
    }

    @Override
    public long getUploadPackTimeout() {
        // Both upload timeouts, this one and the sticker one below, come from the HttpApisConf
        // inside remote config rather than from top-level keys.
        return RemoteConfigLoader.getInstance().getHttpApisConf().getUploadPackTimeout();
    }

    // Format arguments: pack id, upload id, file name.
    @Override
    public String getUploadUrlFormat() {
        // Each %% becomes a literal % after formatting, so %%2F turns into the encoded slash %2F
        // between path parts, and the three %s fill in order.
        return "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/packs%%2F%s%%2Fupload%%2Ftmp_%s%%2F%s?alt=media&token=YOUR_STORAGE_TOKEN";
    }

    @Override
    public long getUploadStickerTimeout() {
        return RemoteConfigLoader.getInstance().getHttpApisConf().getUploadStickerTimeout();
    }

    @Override
    public int getNewUserWaProtectState() {
        return GlobalSettingsHelper.getNewUserWaProtectState();
    }
}
