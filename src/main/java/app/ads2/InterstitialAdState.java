/*
 * Tracks interstitial display state in two places: a "showing" flag in MemoryCache and a "showed"
 * flag in PreferenceStore, written through putWithExpiry. canShowInterstitial is true only while
 * the stored flag does not read true. markInterstitialShowed therefore blocks showing until
 * clearInterstitialShowed resets the flag or the stored value stops reading true.
 */
package app.ads2;

import app.storage.PreferenceStore;

import cache.MemoryCache;

public abstract class InterstitialAdState {
    public static boolean isInterstitialShowing() {
        Object val = MemoryCache.get("interstitial_ad_showing");
        if (val instanceof Boolean) {
            return (Boolean) val;
        }

        return false;
    }

    public static void markInterstitialShowed(long timeInMs) {
        try {
            PreferenceStore.getInstance().putWithExpiry("main_interstitial_ad_showed", timeInMs, Boolean.TRUE);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void clearInterstitialShowed() {
        try {
            PreferenceStore.getInstance().put("main_interstitial_ad_showed", Boolean.FALSE);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void setInterstitialShowing(boolean isShow) {
        MemoryCache.put("interstitial_ad_showing", isShow);
    }

    public static boolean canShowInterstitial() {
        try {
            return !PreferenceStore.getInstance().getBoolean("main_interstitial_ad_showed", false);
        } catch (Exception e) {
            // ignore
        }

        // A storage error counts as already shown, so nothing is shown.
        return false;
    }
}
