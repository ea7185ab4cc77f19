/*
 * Holds typed references to the simple_image layout: its root and one image view. Only bind
 * exists, so the caller must supply an already created view. bind throws, naming the id, when the
 * image is missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/** View Binding wrapper for simple_image. */
public final class SimpleImageBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView image;

  private SimpleImageBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout content,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.content = content;
    this.image = image;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleImageBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // content is the root view itself, cast once, so content and getRoot return the same object.
      ConstraintLayout content = (ConstraintLayout) view;

      // The only id looked up, so it is the only one that can appear in the exception below.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(view, id);
      if (image == null) {
        break missingId;
      }

      return new SimpleImageBinding((ConstraintLayout) view, content, image);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
