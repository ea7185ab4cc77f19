/*
 * Binds a native ad from an ad slot into a caller-supplied layout. It wraps the layout in a new
 * NativeAdView placed in the container and registers the title, body, icon and action views with
 * it. It then fills their text, loads the icon, adds a MediaView, and loads the first ad image
 * both as a background and as a cover image in the container. Each looked-up view is null-checked
 * before it is registered or its visibility is changed. The ad is attached to the view last.
 */
package ads3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

import java.util.List;

import ads.model.AdWrapper;

import app.ads4.AdSlot;

import presenter.AdPresenter;

public class NativeAdRenderer extends AdPresenter {
    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof AdSlot && ad.getAd() instanceof NativeAd;
    }

    @Override
    public void render(Context context, ViewGroup container, View ui, AdWrapper ad, String scene) {
        NativeAd nativeAd = (NativeAd) ad.getAd();

        RectFrameLayout adMediaLayoutAspectRatio = ui.findViewById(R.id.ad_media_layout_aspect_ratio);
        if (adMediaLayoutAspectRatio != null) {
            // The media frame gets a fixed ratio before any content is bound.
            adMediaLayoutAspectRatio.setRatio(0.5235602F);
        }

        SimpleDraweeView adImageBackground = ui.findViewById(R.id.ad_image_background);
        if (adImageBackground != null) {
            // The background image starts hidden; loadBackground later receives it only when the
            // ad has a first image with a URI.
            adImageBackground.setVisibility(View.GONE);
        }

        // The index decides where the ad view sits among the container's children: 1 when a cover
        // image view exists anywhere in the container, otherwise 0, which puts the ad view first.
        int index = 0;
        View adCoverImage = container.findViewById(R.id.ad_cover_image);
        if (adCoverImage != null) {
            index = 1;
        }

        NativeAdView adView = new NativeAdView(context);
        adView.setId(R.id.native_ad_view);
        container.addView(adView, index);
        // The height comes from the layout params the container generated for the ad view in
        // addView; the inner layout reuses it and fills the full width.
        int height = adView.getLayoutParams().height;
        adView.addView(ui, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        TextView headlineView = adView.findViewById(R.id.ad_title);
        if (headlineView != null) {
            adView.setHeadlineView(headlineView);
        }
        TextView bodyView = adView.findViewById(R.id.ad_desc);
        if (bodyView != null) {
            adView.setBodyView(bodyView);
        }
        SimpleDraweeView mediaView = adView.findViewById(R.id.ad_image);
        if (mediaView != null) {
            adView.setIconView(mediaView);
        }
        TextView primaryView = adView.findViewById(R.id.ad_action_button);
        if (primaryView != null) {
            adView.setCallToActionView(primaryView);
        }

        // The icon's wrapper is shown here and hidden again below only when the icon view exists
        // but the ad has no icon URI.
        View adImageLayout = adView.findViewById(R.id.ad_image_layout);
        if (adImageLayout != null) {
            adImageLayout.setVisibility(View.VISIBLE);
        }

        bindText(nativeAd.getHeadline(), headlineView);
        bindText(nativeAd.getBody(), bodyView);
        bindText(nativeAd.getCallToAction(), primaryView);

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            icon.getUri();
        }
        // A missing icon or icon URI hides the icon view and its wrapper. A URI that is not http
        // or https leaves both visible without loading anything.
        if (icon == null || icon.getUri() == null) {
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
                if (adImageLayout != null) adImageLayout.setVisibility(View.GONE);
            }
        } else {
            if (mediaView != null) {
                String iconUrl = icon.getUri().toString();
                if (URLUtil.isNetworkUrl(iconUrl)) {
                    loadIcon(iconUrl, mediaView, adImageLayout, false);
                }
            }
        }

        FrameLayout overlayContainer = ui.findViewById(R.id.ad_media_layout);
        if (overlayContainer != null) {
            // A new MediaView is created on each render and added to the media frame; registering
            // it lets the native ads library draw the ad's main media there.
            MediaView adMediaView = new MediaView(context);
            overlayContainer.addView(adMediaView);
            adView.setMediaView(adMediaView);
        }

        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used, both for the background view and for the container's cover
        // image; an image with a null URI skips both.
        if (images != null && images.size() > 0) {
            NativeAd.Image firstImage = images.get(0);
            if (firstImage.getUri() != null) {
                String imageUrl = nativeAd.getImages().get(0).getUri().toString();
                loadBackground(context, imageUrl, adImageBackground);
                bindCoverImage(context, imageUrl, scene, container, ui);
            }
        }

        // The ad is bound only after every asset view has been registered, so the registered views
        // are in place when it is attached.
        adView.setNativeAd(nativeAd);
    }

    private void bindCoverImage(Context context, String imageUrl, String scene, View container, View ui) {
        // The cover image is looked up in the container, not in the ad layout, and is loaded only
        // when that view exists.
        SimpleDraweeView imageView = container.findViewById(R.id.ad_cover_image);
        if (imageView != null) {
            loadImage(context, imageUrl, imageView, true);
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
        NativeAd nativeAd = (NativeAd) ad.getAd();
        // Releases the native ad itself; the NativeAdView added to the container stays where it
        // is.
        nativeAd.destroy();
    }
}
