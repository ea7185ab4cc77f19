/*
 * Remembers the last uploaded notification state in PreferenceStore and compares it with whether
 * notifications are enabled now. States are stored as 1 for enabled and 0 for disabled. Reading
 * returns -1 when nothing has been saved yet.
 */
package app.sticker;

import androidx.core.app.NotificationManagerCompat;

import app.storage.PreferenceStore;

import core.AppContext;

import log.Logger2;

/**
 * 用户推送状态管理器
 */
public final class UserPushStateManager {
    
    public static final UserPushStateManager INSTANCE = new UserPushStateManager();
    
    private UserPushStateManager() {
    }
    
    private static final int PUSH_STATE_OFF = 0;
    private static final int PUSH_STATE_ON = 1;
    
    public static final int getLastUploadState() {
        // Reads and writes both lock INSTANCE, so a read never overlaps a write made through
        // saveLastUploadState.
        synchronized (INSTANCE) {
            return PreferenceStore.getInstance().getInt("USER_PUSH_LAST_STATE_KEY", -1);
        }
    }
    
    public static final boolean isFirstUpload() {
        return (getLastUploadState() == -1);
    }
    
    public static final boolean hasPushStateChanged() {
        // Example: with nothing saved, the stored state reads as -1, which matches neither 0 nor
        // 1, so this returns true until saveLastUploadState stores a value.
        boolean pushEnable = NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
        int loastUploadState = getLastUploadState();
        int curPushState = toPushStateValue(pushEnable);
        Logger2.debug("UserPushState", "pushEnable = " + pushEnable + " loastUploadState = " + 
                loastUploadState + " curPushState = " + curPushState);
        return (loastUploadState != curPushState);
    }
    
    public static final int toPushStateValue(boolean pushEnable) {
        return pushEnable ? PUSH_STATE_ON : PUSH_STATE_OFF;
    }
    
    public static final void saveLastUploadState(int pushState) {
        synchronized (INSTANCE) {
            PreferenceStore.getInstance().putInt("USER_PUSH_LAST_STATE_KEY", pushState);
        }
    }
}
