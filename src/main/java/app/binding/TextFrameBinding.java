/*
 * Binds a FrameLayout-rooted layout with one TextView child, exposing the root twice: through
 * getRoot and through the field frame. Only bind is provided, so the caller inflates the layout.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView textView;

  private TextFrameBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.frame = frame;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFrameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of the wrong type fails with
      // ClassCastException before the text view is checked. frame and rootView end up referring to
      // the same object.
      FrameLayout frame = (FrameLayout) rootView;

      id = 2131363879;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when the TextView was found; otherwise the break leads to the exception
      // naming its id.
      return new TextFrameBinding((FrameLayout) rootView, frame, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
