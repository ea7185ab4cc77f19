/*
 * Binds an already inflated view whose root is a FrameLayout, exposing an ImageView and a
 * SimpleDraweeView found under it by id. There is no inflate here, so callers inflate the layout
 * themselves and pass its root to bind, which throws if either child is missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;

public final class ImagePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SimpleDraweeView photoView;

  private ImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull SimpleDraweeView photoView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.photo_a;
      SimpleDraweeView photoView = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root that is not a FrameLayout
      // fails with a ClassCastException rather than the missing-id message.
      return new ImagePreviewBinding((FrameLayout) rootView, imageView, photoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
