/*
 * Shows an AppLovin MAX native ad from a NativeAdBundle inside a caller-supplied layout.
 * buildNativeAdView binds whichever of five known child ids exist in the source view and wraps
 * that view in a MaxNativeAdView. render puts that view into the container, has the bundle's
 * loader fill it with the ad, and then notifies AdManager. destroy frees the ad through the same
 * loader.
 */
package app.ads5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.bratelio.sticker.R;

import ads.manager.AdManager;

import ads.model.AdWrapper;

import ads.nativead.NativeAdBundle;

import presenter.AdPresenter;

public class NativeAdPresenter extends AdPresenter{

    private MaxNativeAdView buildNativeAdView(Context context, View nativeAdView) {
        MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(nativeAdView);
        // Each id is bound only if the layout contains it, so one layout can leave out any of the
        // title, body, icon, media frame or button.
        if (nativeAdView.findViewById(R.id.titleTextView) != null) {
            builder.setTitleTextViewId(R.id.titleTextView);
        }
        if (nativeAdView.findViewById(R.id.bodyTextView) != null) {
            builder.setBodyTextViewId(R.id.bodyTextView);
        }
        if (nativeAdView.findViewById(R.id.iconImageView) != null) {
            builder.setIconImageViewId(R.id.iconImageView);
        }
        if (nativeAdView.findViewById(R.id.mediaContentFrame) != null) {
            builder.setMediaContentViewGroupId(R.id.mediaContentFrame);
        }
        if (nativeAdView.findViewById(R.id.callToActionButton) != null) {
            builder.setCallToActionButtonId(R.id.callToActionButton);
        }
        MaxNativeAdViewBinder binder = builder.build();
        return new MaxNativeAdView(binder, context);
    }

    @Override
    public void render(Context context, ViewGroup container, View sourceView, AdWrapper wrapper, String preDefined) {
        NativeAdBundle bundle = (NativeAdBundle) wrapper.getAd();
        MaxNativeAdLoader nativeAdLoader = bundle.getLoader();
        MaxAd nativeAd = bundle.getAd();
        // A bundle missing either its loader or its ad is skipped without changing the container.
        if (nativeAdLoader == null || nativeAd == null) return;

        MaxNativeAdView nativeAdView = buildNativeAdView(context,sourceView);
        // Any previous content is cleared, so the container ends up holding only this ad view.
        container.removeAllViews();
        container.addView(nativeAdView);

        // Render the ad to the view
        nativeAdLoader.render(nativeAdView, nativeAd);
        // Notification happens after the loader has been asked to render into the view.
        AdManager.getInstance().onAdClosed(wrapper);
    }

    @Override
    public void destroy(AdWrapper wrapper) {
        NativeAdBundle bundle = (NativeAdBundle)wrapper.getAd();
        MaxNativeAdLoader loader = bundle.getLoader();
        // The loader is checked before the ad because it is the object that performs the destroy.
        if (loader == null) return;
        MaxAd ad = bundle.getAd();
        if (ad == null) return;
        loader.destroy(ad);
    }

    @Override
    public boolean canRender(AdWrapper wrapper) {
        Object ad = wrapper.getAd();
        // Unlike the other presenters, this checks only the ad's type and accepts any wrapper
        // class.
        return ad instanceof NativeAdBundle;
    }
}
