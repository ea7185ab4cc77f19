/*
 * Static helpers for wrapped ad objects: releasing the SDK ad inside an AdWrapper, checking
 * whether an AdCache entry is still fresh, testing for the interstitial type, and cutting a slot
 * key down to its base. The methods share no state and work only from their arguments.
 */
package ads.util;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.bratelio.sticker.utils.StringUtils;

import ads.model.AdCache;
import ads.model.AdType;
import ads.model.AdWrapper;

public abstract class AdHelper {

    /**
     * Picks the destroy call by the runtime class of the wrapped ad, covering the Google, Facebook
     * and Pangle banner and native types; an ad of any other class is left untouched. Any
     * exception is swallowed, so a null or half-filled wrapper is a no-op.
     */
    public static void destroyAd(AdWrapper adWrapper) {
        try {
            if (adWrapper != null && adWrapper.getAd() != null) {
                if (adWrapper.getAd() instanceof AdView) {
                    ((AdView) adWrapper.getAd()).destroy();
                } else if (adWrapper.getAd() instanceof NativeAd) {
                    ((NativeAd) adWrapper.getAd()).destroy();
                } else if (adWrapper.getAd() instanceof com.facebook.ads.AdView) {
                    ((com.facebook.ads.AdView) adWrapper.getAd()).destroy();
                } else if (adWrapper.getAd() instanceof com.facebook.ads.NativeAd) {
                    ((com.facebook.ads.NativeAd) adWrapper.getAd()).destroy();
                } else if (adWrapper.getAd() instanceof PAGBannerAd) {
                    ((PAGBannerAd) adWrapper.getAd()).destroy();
                }

                if (adWrapper.getAdInfo() != null) {
                    adWrapper.getAdInfo().getRequestId();
                }
            }
        }catch (Exception ignore){

        }
    }

    public static boolean isAdValid(AdCache cache, long expire) {
        // An entry counts as valid only when it holds a non-null ad.
        if (cache == null || cache.getAdWrapper() == null || cache.getAdWrapper().getAd() == null) {
            return false;
        }
        // A non-positive expire turns aging off. Otherwise, for an ad stored at 1000 ms checked at
        // 4000 ms: expire 5000 gives true (3000 < 5000), and expire 3000 gives false, because
        // equal counts as expired.
        if (expire <= 0) {
            return true;
        }
        return System.currentTimeMillis() - cache.getStoreTime() < expire;
    }

    public static boolean isInterstitial(AdWrapper adWrapper) {
        // A null wrapper or info throws here and is caught, so the result is false.
        try {
            return adWrapper.getAdInfo().getType() == AdType.INTERSTITIAL;
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Keys take the form "slot#index", as FeedAdHelper builds them, and the base is the text
     * before the first '#': "pl1#12" gives "pl1". A null or empty key, or one with no '#', comes
     * back unchanged.
     */
    public static String getKeyBase(String key){
        if (!StringUtils.isEmpty(key) && key.contains("#")) {
            return key.split("#")[0];
        }
        return key;
    }
}
