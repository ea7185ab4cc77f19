/*
 * Binds a FrameLayout root that holds a SimpleDraweeView and a nested FrameLayout into public
 * fields. It throws a NullPointerException naming the first of these that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class DraweePanelBinding implements ViewBinding {
  public final FrameLayout frame;

  public final SimpleDraweeView image;

  private final FrameLayout root;

  private DraweePanelBinding(FrameLayout rootView, SimpleDraweeView image, FrameLayout frame) {
    this.root = rootView;
    this.image = image;
    this.frame = frame;
  }

  /**
   * The image is looked up before the frame, so when both are absent the error names the image's
   * id. The root is cast only after both lookups succeed.
   */
  public static DraweePanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131363376;
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363413;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      return new DraweePanelBinding((FrameLayout) rootView, image, frame);
    }
    // Reached only through a break; the id left from the failed lookup is turned into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
