/*
 * Builds a fixed set of ad placement keys once, when the class loads, and keeps their hash codes
 * so a placement can be checked by its integer hash alone. The static block first makes one
 * provider:type key per supported pair. It then joins each banner key to every BannerSize code,
 * and each native key to every NativeStyle code, with "_". Only after both loops does it hash the
 * finished keys. isKnownPlacementHash reads just the hash set.
 */
package app.ads.placement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ads.model.AdProvider;
import ads.model.AdType;
import ads.model.BannerSize;
import ads.model.NativeStyle;

public abstract class AdPlacements {
    /**
     * Each pair key is the provider code, a colon, then the ad type code, for example the ADMOB
     * code followed by ":" and the BANNER code.
     */
    private static final String admobBannerKey;
    private static final String admobNativeKey;
    private static final String pangleBannerKey;
    private static final String pangleNativeKey;
    private static final String vungleBannerKey;
    private static final String mintegralBannerKey;
    private static final String mintegralNativeKey;
    private static final String maxBannerKey;
    private static final String maxNativeKey;
    private static final String adxBannerKey;
    private static final String adxNativeKey;
    /**
     * Holds every pair key joined by "_" to one size or style code; as a set it drops any repeated
     * combination.
     */
    private static Set knownPlacementKeys;
    /**
     * Holds the hashCode of each entry in knownPlacementKeys, boxed as Integer.
     */
    private static Set knownPlacementHashes;
    private static final ArrayList bannerKeys = new ArrayList();
    private static final ArrayList nativeKeys = new ArrayList();

    static {
        knownPlacementKeys = new HashSet();
        knownPlacementHashes = new HashSet();
        admobBannerKey = AdProvider.ADMOB.getCode() + ":" + AdType.BANNER.getCode();
        admobNativeKey = AdProvider.ADMOB.getCode() + ":" + AdType.NATIVE.getCode();
        pangleBannerKey = AdProvider.PANGLE.getCode() + ":" + AdType.BANNER.getCode();
        pangleNativeKey = AdProvider.PANGLE.getCode() + ":" + AdType.NATIVE.getCode();
        vungleBannerKey = AdProvider.VUNGLE.getCode() + ":" + AdType.BANNER.getCode();
        mintegralBannerKey = AdProvider.MINTEGRAL.getCode() + ":" + AdType.BANNER.getCode();
        mintegralNativeKey = AdProvider.MINTEGRAL.getCode() + ":" + AdType.NATIVE.getCode();
        maxBannerKey = AdProvider.MAX.getCode() + ":" + AdType.BANNER.getCode();
        maxNativeKey = AdProvider.MAX.getCode() + ":" + AdType.NATIVE.getCode();
        adxBannerKey = AdProvider.ADX.getCode() + ":" + AdType.BANNER.getCode();
        adxNativeKey = AdProvider.ADX.getCode() + ":" + AdType.NATIVE.getCode();
        // Six providers get banner keys but only five get native keys, since Vungle has no native
        // entry.
        bannerKeys.add(admobBannerKey);
        bannerKeys.add(pangleBannerKey);
        bannerKeys.add(vungleBannerKey);
        bannerKeys.add(mintegralBannerKey);
        bannerKeys.add(maxBannerKey);
        bannerKeys.add(adxBannerKey);
        nativeKeys.add(admobNativeKey);
        nativeKeys.add(pangleNativeKey);
        nativeKeys.add(mintegralNativeKey);
        nativeKeys.add(maxNativeKey);
        nativeKeys.add(adxNativeKey);
        // Expands each banner key through every BannerSize value, giving up to six times the
        // number of sizes entries.
        Iterator iterator = bannerKeys.iterator();

        BannerSize[] sizes;
        int count;
        int index;
        while (iterator.hasNext()) {
            String bannerKey = (String) iterator.next();
            sizes = BannerSize.values();
            count = sizes.length;
            for (index = 0; index < count; ++index) {
                knownPlacementKeys.add(bannerKey + "_" + sizes[index].getCode());
            }
        }

        // Expands each native key through every NativeStyle value, giving up to five times the
        // number of styles entries.
        iterator = nativeKeys.iterator();

        NativeStyle[] styles;
        while (iterator.hasNext()) {
            String nativeKey = (String) iterator.next();
            styles = NativeStyle.values();
            count = styles.length;

            for (index = 0; index < count; ++index) {
                knownPlacementKeys.add(nativeKey + "_" + styles[index].getCode());
            }
        }

        // Runs after both expansion loops so that every finished key is hashed.
        iterator = knownPlacementKeys.iterator();

        while (iterator.hasNext()) {
            knownPlacementHashes.add(iterator.next().hashCode());
        }

    }

    /**
     * Returns true when hash equals the hashCode of some known key; different strings can share a
     * hash, so true only means a known key has that hash.
     */
    public static boolean isKnownPlacementHash(int hash) {
        return knownPlacementHashes.contains(hash);
    }
}
