/*
 * Places a Mintegral native ad on screen and frees it. canRender accepts a Mintegral wrapper
 * holding an MBNativeAdvancedHandler, render takes the handler's view group and makes it the
 * container's only child, and destroy detaches that view before releasing the handler. render
 * casts without checking, so it must follow a matching canRender.
 */
package ads.render.v3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.mintegral.MintegralAdInfoImpl;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Puts a Mintegral native ad (the SDK draws it into its own view) into its container.
 */
public class NativeRendererV3 extends AdPresenter {
    private static final String TAG = "AD.Render.NativeRendererV3";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof MintegralAdInfoImpl && ad.getAd() instanceof MBNativeAdvancedHandler;
    }

    /**
     * Moves the ad's view into the container; a view still attached to an earlier container
     * leaves it first.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        if (container == null) {
            return;
        }
        View adView = ((MBNativeAdvancedHandler) ad.getAd()).getAdViewGroup();
        // The null check comes before removeAllViews, so a missing view leaves the container's
        // current children in place rather than emptying it.
        if (adView == null) {
            Logger2.warn(TAG, "render [" + ad.getPid() + "]: no ad view");
            return;
        }
        log.ViewUtils.removeFromParent(adView);
        container.removeAllViews();
        // addView throws if the view still has a parent, so the detach and clear must run first.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
        // Unlike render, destroy checks the type itself, so for any other ad it only logs.
        if (ad.getAd() instanceof MBNativeAdvancedHandler) {
            MBNativeAdvancedHandler handler = (MBNativeAdvancedHandler) ad.getAd();
            View adView = handler.getAdViewGroup();
            if (adView != null) {
                log.ViewUtils.removeFromParent(adView);
            }
            // Release comes after the view is taken out, while the handler can still hand the view
            // out.
            handler.release();
        }
    }
}
