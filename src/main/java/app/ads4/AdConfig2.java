/*
 * Wraps an AdInfo to derive two values from it: an enabled flag that is 0 for three fixed pid
 * values and 1 for every other pid, and the AdMob AdSize that matches the stored banner size.
 */
package app.ads4;

import com.google.android.gms.ads.AdSize;
import com.bratelio.sticker.utils.StringUtils;

import ads.model.AdInfo;

public class AdConfig2 extends AdInfo {

    public AdConfig2(AdInfo info){
        super(info);
    }

    public int getAdEnabledFlag() {
        if (StringUtils.equalsText("fn1", getPid())
                || StringUtils.equalsText("mi1", getPid())
                || StringUtils.equalsText("qdlg", getPid())) {
            return 0;
        }
        return 1;
    }

    public AdSize getAdSize() {
        // MEDIUM_BANNER maps to MEDIUM_RECTANGLE, and any size not listed here falls back to
        // BANNER.
        switch (mBannerSize) {
            case BANNER:
                return AdSize.BANNER;
            case LARGE_BANNER:
                return AdSize.LARGE_BANNER;
            case MEDIUM_BANNER:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.BANNER;
        }
    }

}
