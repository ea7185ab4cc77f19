package ads.pangle;

import android.util.Pair;

import ads.model.AdInfo;

/**
 * A Pangle unit. getSize is the banner size in dp (width, height).
 */
public class PangleAdInfo extends AdInfo {

    public PangleAdInfo(AdInfo info) {
        super(info);
    }

    public Pair<Integer, Integer> getSize() {
        switch (getBannerSize()) {
            case LARGE_BANNER:
                return new Pair<>(320, 100);
            case MEDIUM_BANNER:
                return new Pair<>(300, 250);
            default:
                return new Pair<>(320, 50);
        }
    }
}
