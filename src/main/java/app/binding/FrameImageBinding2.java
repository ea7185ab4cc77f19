/*
 * Binds a FrameLayout root holding a content frame and a SimpleDraweeView photo into one object
 * with typed fields. bind looks up content and then photo under the root, and constructs the
 * binding only if both exist; otherwise the first one absent is named in the thrown exception.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.frame_image: a FrameLayout root and 2 required child views, looked up by id.
 */
public final class FrameImageBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final SimpleDraweeView photo;

  private FrameImageBinding2(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull SimpleDraweeView photo) {
    this.rootView = rootView;
    this.content = content;
    this.photo = photo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameImageBinding2 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // findChildViewById searches the root's descendants, not the root itself. A root whose own id
    // is content therefore does not satisfy this lookup.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.photo;
      SimpleDraweeView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      return new FrameImageBinding2((FrameLayout) rootView, content, photo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
