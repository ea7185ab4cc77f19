/*
 * Binds an already inflated view with a FrameLayout root to four children: a frame, a progress
 * bar, an overlay and a SimpleDraweeView image. There is no inflate here, so callers get the view
 * elsewhere and pass it to bind, which checks the ids in that order.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class LoadingImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final SimpleDraweeView image;

  private LoadingImageBinding(@NonNull final FrameLayout rootView, @NonNull final FrameLayout frame,
      @NonNull final ProgressBar progress, @NonNull final FrameLayout overlay,
      @NonNull final SimpleDraweeView image) {
    this.rootView = rootView;
    this.frame = frame;
    this.progress = progress;
    this.overlay = overlay;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById skips the root itself, so none of the four ids may be on the root view.
   */
  @NonNull
  public static LoadingImageBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      id = R.id.imageFrame;
      // Each lookup is cast to the declared class, so an id pointing at a different widget type
      // throws ClassCastException.
      final FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.progress;
      final ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.overlay;
      final FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.draweeImage;
      final SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new LoadingImageBinding((FrameLayout) rootView, frame, progress, overlay, image);
    }
    // A view lacking R.id.overlay, for instance, gets past imageFrame and progress, and then the
    // message names the overlay id.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
