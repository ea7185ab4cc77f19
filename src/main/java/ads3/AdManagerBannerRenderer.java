/*
 * Shows a banner ad view from an ad slot inside a freshly built frame in the caller's container,
 * centers it there, and destroys it on request. Before each render, the ad view is taken out of
 * wherever it currently sits. The frame it was wrapped in last time is read back from its tag, and
 * that frame's parent is cleared too, so the same view can move between containers.
 */
package ads3;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.bratelio.sticker.R;

import ads.model.AdWrapper;

import app.ads4.AdSlot;

import presenter.AdPresenter;

public class AdManagerBannerRenderer extends AdPresenter {
    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdSlot && ad.getAd() instanceof AdManagerAdView;
    }

    @Override
    public void render(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        // The payload is cast without a check, relying on canRender having accepted this wrapper
        // first; destroy relies on the same test.
        AdManagerAdView adView = (AdManagerAdView) ad.getAd();

        // Reparenting Guard
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
            // A view can have only one parent, so addView below would throw if the ad were still
            // attached. The tag holds the wrapper frame set on an earlier render, and that frame's
            // parent is the earlier host container.
            Object tag = adView.getTag();
            if (tag instanceof ViewGroup) {
                ViewGroup old = (ViewGroup) tag;
                if (old.getParent() != null) {
                    ((ViewGroup) old.getParent()).removeAllViews();
                }
            }
        }

        container.removeAllViews();

        View view = createContainerView(ad, container.getContext());
        ((ViewGroup) view.findViewById(R.id.ad_content_layout)).addView(adView);

        container.addView(view);
        adView.setTag(view); // Mark for future moves
        // These are the layout params the content frame gave the ad view on addView, so their type
        // depends on the parent that accepted it; each branch centers the ad in its own way.
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }

        container.requestLayout();
    }

    @Override
    public void destroy(AdWrapper ad) {
        AdManagerAdView adView = (AdManagerAdView) ad.getAd();
        adView.destroy();
    }

    /**
     * The banner's own container: a full-width frame holding the ad view, so a later render can
     * take the ad out of it again.
     */
    private View createContainerView(AdWrapper ad, Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(context);
        // The id lets render find this inner frame with findViewById and add the ad view to it.
        frame.setId(R.id.ad_content_layout);
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
