/*
 * Reads an int stored under "local_pack_star_" plus the pack name, defaulting to 0; for example,
 * "cats" reads "local_pack_star_cats".
 */
package app.sticker;

import app.storage.PreferenceStore;

/**
 * 本地贴纸包收藏数量存储
 */
public abstract class LocalPackStarStore {
    
    public static int getPackStars(String packName) {
        return PreferenceStore.getInstance().getInt("local_pack_star_" + packName, 0);
    }
}
