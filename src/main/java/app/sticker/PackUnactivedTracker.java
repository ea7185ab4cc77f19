/*
 * Adds a userType value to the "hp_pack_unactived" PreferenceStore list, or removes it;
 * trackUnactivedError removes what trackUnactived added.
 */
package app.sticker;

import app.storage.PreferenceStore;

/**
 * 记录未激活的贴纸包
 */
public abstract class PackUnactivedTracker {
    
    public static void trackUnactived(String userType) {
        PreferenceStore.getInstance().addToList("hp_pack_unactived", userType);
    }
    
    public static void trackUnactivedError(String userType) {
        PreferenceStore.getInstance().removeFromList("hp_pack_unactived", userType);
    }
}
