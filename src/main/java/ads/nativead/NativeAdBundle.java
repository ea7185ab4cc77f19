/*
 * Pairs a MAX native ad loader with one loaded ad so that both travel together. The constructor
 * sets both final fields once.
 */
package ads.nativead;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

public class NativeAdBundle {
    private final MaxNativeAdLoader loader;
    private final MaxAd ad;

    public NativeAdBundle(MaxNativeAdLoader loader, MaxAd ad) {
        this.loader = loader;
        this.ad = ad;
    }

    public MaxAd getAd() {
        return ad;
    }

    public MaxNativeAdLoader getLoader() {
        return loader;
    }
}
