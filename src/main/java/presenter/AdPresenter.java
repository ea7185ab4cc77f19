package presenter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ads.model.AdWrapper;

/**
 * Shows one kind of loaded ad. AdRenderer asks each presenter in turn whether it can render an ad
 * and lets the first that can render and later release it. The helpers fill the asset views of
 * native ad layouts.
 */
public abstract class AdPresenter {
    private static final int BLUR_ITERATIONS = 3;
    private static final int BLUR_RADIUS = 25;

    public abstract boolean canRender(AdWrapper ad);

    /**
     * container and view are null for full-screen ads; placement is the key the ad is shown for.
     */
    public abstract void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement);

    public abstract void destroy(AdWrapper ad);

    /**
     * Empty text hides the view.
     */
    protected void bindText(String text, TextView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void loadImage(Context context, String url, SimpleDraweeView view, boolean autoPlay) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build());
    }

    /**
     * An icon that fails to load hides itself and its ad marker.
     */
    protected void loadIcon(String url, final SimpleDraweeView view, final View marker, boolean autoPlay) {
        if (view == null) {
            return;
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        view.setVisibility(View.GONE);
                        if (marker != null) {
                            marker.setVisibility(View.GONE);
                        }
                    }
                })
                .build());
    }

    /**
     * The ad image blurred, behind the ad's content.
     */
    protected void loadBackground(Context context, String url, SimpleDraweeView view) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(BLUR_ITERATIONS, BLUR_RADIUS))
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }
}
