/*
 * Places a Pangle banner on screen and frees it. canRender accepts only a Pangle wrapper holding a
 * PAGBannerAd, render makes the banner's view the container's only child, and destroy releases the
 * ad through the SDK. render and destroy cast getAd() without checking, so they rely on canRender
 * having matched first.
 */
package ads.render.v2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.pangle.PangleAdInfoImpl;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Puts a Pangle banner into its container.
 */
public class BannerRendererV2 extends AdPresenter {
    private static final String TAG = "AD.Render.BannerRendererV2";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof PangleAdInfoImpl && ad.getAd() instanceof PAGBannerAd;
    }

    /**
     * Moves the ad's view into the container; a view still attached to an earlier container
     * leaves it first.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        // A null container gives the view nowhere to go, so nothing is done and nothing is logged.
        if (container == null) {
            return;
        }
        View adView = ((PAGBannerAd) ad.getAd()).getBannerView();
        if (adView == null) {
            Logger2.warn(TAG, "render [" + ad.getPid() + "]: no ad view");
            return;
        }
        log.ViewUtils.removeFromParent(adView);
        // Clearing first leaves this banner as the only child. The width fills the container and
        // the height wraps the banner's own height.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
        ((PAGBannerAd) ad.getAd()).destroy();
    }
}
