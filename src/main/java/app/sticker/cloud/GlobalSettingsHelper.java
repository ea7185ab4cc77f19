/*
 * Wraps a shared PreferenceStore with static accessors for app-wide flags and counters:
 * first-launch state, an active-day counter, local sticker and pack switches, a terms-tip counter
 * and a new-user protect state. Readers supply defaults for absent keys, so an untouched install
 * reads first-in as true and the local switches as disabled. The first-in, first-day and
 * first-enter-time keys are written only by updateFirstInState, and isFirstTimeFor keeps its marks
 * in AppContext instead of the store.
 */
package app.sticker.cloud;

import core.AppContext;

import app.storage.PreferenceStore;

import com.bratelio.sticker.utils.StringUtils;

import log.Logger2;

public abstract class GlobalSettingsHelper {


    /**
     * Counts activity windows. When the expiring G_Active_Day_Ext flag is absent, it is set for
     * 86400000 ms (24 hours) and the counter is incremented, returning the new value. While the
     * flag lives, the stored count is returned, defaulting to 1.
     */
    public static int getActiveDay() {
        if (!PreferenceStore.getInstance().getBoolean("G_Active_Day_Ext", false)) {
            PreferenceStore.getInstance().putWithExpiry("G_Active_Day_Ext", 86400000L, Boolean.TRUE);
            return PreferenceStore.getInstance().increment("G_Active_Day");
        }
        return PreferenceStore.getInstance().getInt("G_Active_Day", 1);
    }

    public static long getFirstEnterTime() {
        return PreferenceStore.getInstance().getLong("G_First_Enter_Time", 0L);
    }


    public static int getNewUserWaProtectState() {
        return PreferenceStore.getInstance().getInt("NEW_USER_WA_PROTECT_STATE", 0);
    }

    public static boolean isFirstDay() {
        return PreferenceStore.getInstance().getBoolean("G_First_Day", false);
    }

    public static boolean isFirstIn() {
        return PreferenceStore.getInstance().getBoolean("G_First_In", true);
    }


    public static boolean isStickerLocalTipEnabled() {
        return PreferenceStore.getInstance().getBoolean("G_Sticker_Local_Tip_Enable", true);
    }

    public static boolean shouldShowMainTosTip() {
        // The tip shows while the counter is below 4. removeMainTosTipCount adds one per call, so
        // after three calls the value 3 still shows it and a fourth call hides it;
        // setMainTosTipDone jumps straight to 4.
        return PreferenceStore.getInstance().getInt("G_Main_Tos_Tip_Enable", 0) < 4;
    }



    public static boolean isStickerLocalEnabled() {
        return PreferenceStore.getInstance().getBoolean("G_Sticker_Local_Enable", false);
    }

    public static boolean isStickerPackWaConnectEnabled() {
        return PreferenceStore.getInstance().getBoolean("G_Sticker_Pack_HV_Connect_WA_Enable", false);
    }


    public static boolean isPackLocalEnabled() {
        return PreferenceStore.getInstance().getBoolean("G_Pack_Local_Enable", false);

    }

    public static boolean isStickerGalleryEnabled() {
        return PreferenceStore.getInstance().getBoolean("G_Sticker_Gallery_Enable", false);

    }

    public static void removeMainTosTipCount() {
        PreferenceStore.getInstance().increment("G_Main_Tos_Tip_Enable");
    }

    public static void removePackDownloadCount() {
        PreferenceStore.getInstance().increment("G_Pack_Download_Count");
    }



    public static void setMainTosTipDone() {
        PreferenceStore.getInstance().put("G_Main_Tos_Tip_Enable", 4);
    }


    public static void disableStickerLocalTip() {
        PreferenceStore.getInstance().put("G_Sticker_Local_Tip_Enable", Boolean.FALSE);
    }

    public static void enableStickerAndPackLocal() {
        enableStickerLocal();
        enablePackLocal();
    }

    public static void enablePackLocal() {
        PreferenceStore.getInstance().put("G_Pack_Local_Enable", Boolean.TRUE);
    }

    /**
     * Sets all three local flags: sticker local, pack local and the sticker-pack WaConnect flag.
     */
    public static void enableAllLocal() {
        enableStickerAndPackLocal();
        enableStickerPackWaConnect();
    }

    public static void enableStickerLocal() {
        PreferenceStore.getInstance().put("G_Sticker_Local_Enable", Boolean.TRUE);
    }

    /**
     * Returns true the first time a key is seen and false afterwards, by storing a marker under
     * "cold_" plus the key in AppContext. An empty key is never marked, so it returns true on
     * every call.
     */
    public static boolean isFirstTimeFor(String key) {

        if (StringUtils.isEmpty(key)) {

            return true;
        }
        String coldKey = "cold_" + key;

        if (AppContext.get(coldKey) != null) {
            return false;
        }

        AppContext.put(coldKey, Boolean.TRUE);
        return true;
    }

    public static void setNewFeatureClicked() {
        PreferenceStore.getInstance().put("new_feature_clicked", Boolean.TRUE);
    }

    public static void setNewFeatureEditClicked() {
        PreferenceStore.getInstance().put("new_feature_edit_clicked", Boolean.TRUE);
    }

    public static void setNewUserWaProtectState(int state) {
        PreferenceStore.getInstance().put("NEW_USER_WA_PROTECT_STATE", state);
    }

    public static void enableStickerPackWaConnect() {
        PreferenceStore.getInstance().put("G_Sticker_Pack_HV_Connect_WA_Enable", Boolean.TRUE);

    }

    public static void updateFirstInState() {
        // The value depends on whether the key existed before this call, so only the first call
        // ever stores true and every later call stores false.
        boolean isFirstIn = !PreferenceStore.getInstance().contains("G_First_In");
        PreferenceStore.getInstance().put("G_First_In", isFirstIn);
        // This read depends on the write just above. When it is true, it starts the first-day flag
        // with a 43200000 ms (12 hour) expiry, records the enter time and sets the protect state
        // to 1.
        if (isFirstIn()) {
            PreferenceStore.getInstance().putWithExpiry("G_First_Day", 43200000L, Boolean.TRUE);
            PreferenceStore.getInstance().put("G_First_Enter_Time", System.currentTimeMillis());
            setNewUserWaProtectState(1);
            Logger2.debug("GlobalSettings", "setFirstIn");
        }
    }
}
