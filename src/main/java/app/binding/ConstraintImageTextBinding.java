/*
 * Wraps a view tree in typed references to its title text and its frame, so callers reach both
 * children without their own lookups. The static bind method is the only way to build one: it
 * finds each child under the given root in a fixed order and passes them to the private
 * constructor only when every lookup succeeded.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.suggestion_item_history: a ConstraintLayout root and 2 required child views,
 * looked up by id.
 */
public final class ConstraintImageTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout frame;

  private ConstraintImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.title = title;
    this.frame = frame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintImageTextBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each failed lookup breaks out of this block with id still set to the failing view's id,
    // which skips the return. For example, if title is found but frame is null, id stays
    // R.id.frame and the message ends in frame's resource name.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      return new ConstraintImageTextBinding((ConstraintLayout) rootView, title, frame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
