/*
 * Maps the banner size from the inherited ad settings to a Mobile Ads AdSize and reports one
 * request per load. Fixed sizes map straight to library constants. The adaptive, inline and medium
 * cases work out a width in dp from the screen width divided by density, and the "qdb1" placement
 * is narrowed by 30dp.
 */
package app.ads3;

import com.google.android.gms.ads.AdSize;
import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.utils.StringUtils;

import ads.model.AdInfo;
import core.AppContext;
import log.Logger;

public class AdmobAdInfo extends AdInfo {


    public AdmobAdInfo(AdInfo lastAdInfo) {
        super(lastAdInfo);
    }

    /**
     * Fixed at one, whatever the inherited settings hold.
     */
    public int getRequestCount() {
        return 1;
    }

    /**
     * Admob banner
     *
     * @return banner
     */
    public AdSize getAdSize() {
        // Any size value not listed falls back to the standard banner.
        switch (mBannerSize) {
            case BANNER: return AdSize.BANNER;
            case LARGE_BANNER: return AdSize.LARGE_BANNER;
            case MEDIUM_BANNER: return getMediumBannerSize();
            case INLINE_BANNER: return getInlineAdaptiveBannerAdSize();
            case SMART_BANNER: return getAdaptiveBannerSize();
            default: return AdSize.BANNER;
        }
    }

    @Override
    public String getUnitId() {
        return mUnitId;
    }

    private AdSize getAdaptiveBannerSize() {
        // Pixel width divided by density gives dp, and the cast drops the fraction: 1080px at
        // density 2.625 gives 411dp.
        int width = (int) (DisplayUtils.getScreenWidth(AppContext.getContext()) / DisplayUtils.getDensity(AppContext.getContext()));
        // the "qdb1" weight uses the screen width minus 30dp
        if (StringUtils.equalsAny(getPid(), "qdb1")) {
            int maxWidth =
                    (int) ((DisplayUtils.getScreenWidth(AppContext.getContext()) - DisplayUtils.dp2px(30f)) / DisplayUtils.getDensity(AppContext.getContext()));
            width = maxWidth;
        }
        Logger.d("AdmobAdInfo", "getAdaptiveBannerSize: " + width);
        // The portrait anchored variant is requested whatever the current orientation.
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(AppContext.getContext(), width);
    }

    private AdSize getInlineAdaptiveBannerAdSize() {
        int width = (int) (DisplayUtils.getScreenWidth(AppContext.getContext()) / DisplayUtils.getDensity(AppContext.getContext()));
        Logger.d("AdmobAdInfo", "getAdaptiveBannerSize: " + width);
        // Unlike the anchored case, this keeps the full screen width with no 30dp inset and
        // follows the current orientation.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(AppContext.getContext(), width);
    }

    private AdSize getMediumBannerSize() {
        Logger.d("BannerSizeSet", "getMediumBannerSize by " + getPid());
        int width = -1;
        // the "qdb1" weight uses the screen width minus 30dp at a 300x250 ratio
        if (StringUtils.equalsAny(getPid(), "qdb1")) {
            int maxWidth =
                    (int) ((DisplayUtils.getScreenWidth(AppContext.getContext()) - DisplayUtils.dp2px(30f)) / DisplayUtils.getDensity(AppContext.getContext()));
            width = maxWidth;
        }
        // Width stays -1 for every other placement, which selects the fixed medium rectangle.
        // Multiplying before dividing keeps precision: a width of 330dp gives a height of
        // 330*250/300 = 275.
        if (width != -1) {
            int height = width * 250/300;
            Logger.d("BannerSizeSet", "getMediumBannerSize : " + width + "x" + height);
            return new AdSize(width, height);
        } else {
            return AdSize.MEDIUM_RECTANGLE;
        }
    }

}
