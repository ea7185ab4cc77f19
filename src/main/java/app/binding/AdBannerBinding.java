/*
 * Wraps a view tree that was already inflated and whose root is a RectFrameLayout, and exposes its
 * LinearLayout and SimpleDraweeView children as final fields. bind is the only way to build it. It
 * looks up each child by a fixed ID in a fixed order, and if any is absent it throws a
 * NullPointerException naming that ID.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

public final class AdBannerBinding implements ViewBinding {
  @NonNull
  private final RectFrameLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SimpleDraweeView image;

  private AdBannerBinding(@NonNull RectFrameLayout rootView, @NonNull LinearLayout container,
      @NonNull SimpleDraweeView image) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
  }

  @Override
  @NonNull
  public RectFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBannerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each failed check breaks to the shared throw below, and id still holds the ID that failed.
    // For example, if container is found but image is not, id holds the image's ID when the
    // message is built.
    missingId: {
      id = 2131363720;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131363756;
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new AdBannerBinding((RectFrameLayout) rootView, container, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
