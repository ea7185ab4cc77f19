/*
 * Places a loaded AppLovin MAX banner view into a caller-supplied container. render posts to the
 * main thread, and renderBanner hands off to renderBannerNow. That method detaches the ad view
 * from any earlier host, sizes it, wraps it in a new two-level FrameLayout, adds that to the
 * parent and centers the ad. It then stores the outer wrapper in the ad view's tag so the next
 * render can find and clear it, and reports the wrapper to AdManager. destroy releases the ad view
 * itself.
 */
package app.ads5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;

import ads.manager.AdManager;

import ads.model.AdWrapper;
import ads.model.BannerSize;

import ads.nativead.NativeAdEntry;

import presenter.AdPresenter;

public class BannerAdPresenter extends AdPresenter{


    private void renderBanner(Context context, ViewGroup parent, View view, AdWrapper wrapper, String preDefined) {
        renderBannerNow(context, parent, view, wrapper, preDefined);
    }

    private void renderBannerNow(Context context, ViewGroup parent, View sourceView, AdWrapper wrapper, String preDefined) {
        final MaxAdView adView = (MaxAdView)wrapper.getAd();

        // A view can have only one parent, and addView throws if it already has one, so an ad
        // still shown from an earlier render is first taken out of its old frame.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
            // The tag holds the outer container added by a previous render; emptying that
            // container's own parent removes the old banner from the screen it was shown on.
            Object adViewTag = adView.getTag();
            if (adViewTag instanceof ViewGroup) {
                ViewGroup adViewContainer = (ViewGroup) adViewTag;
                if (adViewContainer.getParent() != null) {
                    ((ViewGroup)adViewContainer.getParent()).removeAllViews();
                }
            }
        }
        adView.setBackgroundColor(Color.WHITE);
        // If a smart banner is rendered with a context that is not an Activity, both values stay 0
        // and the ad view is added with zero width and height.
        int adWidth = 0;
        int adHeight = 0;
        if (wrapper.getAdInfo().getBannerSize() == BannerSize.SMART_BANNER) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // -1 is the value of MATCH_PARENT, so the adaptive banner spans the frame's width,
                // while its height comes from the SDK's adaptive size in dp converted to pixels.
                adWidth = -1;
                adHeight = DisplayUtils.dpToPx(MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
                adView.setExtraParameter("adaptive_banner", "true");
            }
        } else {
            // Fixed formats take both dimensions from the ad view's own format size, converted
            // from dp to pixels.
            MaxAdFormat adFormat = adView.getAdFormat();
            AppLovinSdkUtils.Size size = adFormat.getSize();
            adWidth = DisplayUtils.dpToPx(size.getWidth());
            adHeight = DisplayUtils.dpToPx(size.getHeight());
        }

        // Clearing the parent first leaves the new wrapper as its only child.
        parent.removeAllViews();
        View bannerView = inflateAdContainer(wrapper, parent.getContext());
        ViewGroup bannerFrame = bannerView.findViewById(R.id.adBannerFrame);
        bannerFrame.addView(adView, new ViewGroup.LayoutParams(adWidth, adHeight));
        parent.addView(bannerView);

        // This links the ad view to its outer container so the detach step above can reach the old
        // host on the next render.
        adView.setTag(bannerView);

        // FrameLayout converts plain LayoutParams passed to addView into its own type, so with the
        // frame built in inflateAdContainer the first branch applies and the ad is centered by
        // gravity.
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        }
        parent.requestLayout();

        // AdManager is notified only after the banner is attached and laid out.
        AdManager.getInstance().onAdClosed(wrapper);
    }

    @Override
    public boolean canRender(AdWrapper wrapper) {
        // Both checks must hold: the wrapper must be a NativeAdEntry and its ad must be a
        // MaxAdView.
        return wrapper instanceof NativeAdEntry && wrapper.getAd() instanceof MaxAdView;
    }

    @Override
    public void render(Context ctx, ViewGroup surface, View sourceView, AdWrapper wrapper, String preDefined) {
        // View changes must happen on the main thread, so render can be called from any thread.
        ThreadUtils.runOnMainThread(() -> renderBanner(ctx, surface, sourceView, wrapper, preDefined));
    }

    @Override
    public void destroy(AdWrapper wrapper) {
        // The cast relies on canRender having accepted this wrapper; any other ad type throws
        // ClassCastException.
        MaxAdView adView = (MaxAdView)wrapper.getAd();
        adView.destroy();
    }

    /**
     * The banner's own container: a full-width frame holding the ad view, so a later render can
     * take the ad out of it again.
     */
    private View inflateAdContainer(AdWrapper ad, Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(context);
        // renderBannerNow finds the inner frame again by this id and adds the ad view to it.
        frame.setId(R.id.adBannerFrame);
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
