/*
 * Gates and records in-app toasts identified by an integer type.
 */
package app.sticker2;

import app.config2.RemoteConfigLoader;
import app.storage.PreferenceStore;

public abstract class ToastHelper {
    /**
     * Type 0 defers to the remote join-toast cancelable flag; every other type may always show.
     */
    public static boolean canShowToast(int toastType) {
        if (toastType == 0) {
            return RemoteConfigLoader.getInstance().isJoinToastCancelable();
        } else {
            return true;
        }
    }

    /**
     * Types 0 and 2 store their count and the current time under separate preference keys; other
     * types record nothing.
     */
    public static void recordToastShown(int toastType, int cnt) {
        if (toastType == 0) {
            PreferenceStore.getInstance().put("s_toast_join_a", cnt);
            PreferenceStore.getInstance().put("s_toast_join_t", System.currentTimeMillis());
        } else if (toastType == 2) {
            PreferenceStore.getInstance().put("s_toast_subscription_a", cnt);
            PreferenceStore.getInstance().put("s_toast_subscription_t", System.currentTimeMillis());
        }
    }
}
