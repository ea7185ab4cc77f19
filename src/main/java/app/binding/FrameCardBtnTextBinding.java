/*
 * Binds a FrameLayout root to an inner frame, three text views, a LinearLayout and a CardBtn. bind
 * fetches the six children in a set order. It stops at the first one that is missing and throws a
 * NullPointerException carrying that ID's resource name. Otherwise it casts the root and stores
 * every reference in a final field. There is no inflate method, so callers hand in a tree built
 * elsewhere.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratelio.sticker.widgets.CardBtn;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameCardBtnTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView text;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final CardBtn button;

  @NonNull
  public final TextView textThird;

  private FrameCardBtnTextBinding(@NonNull FrameLayout root, @NonNull FrameLayout frame,
      @NonNull TextView text, @NonNull LinearLayout layout, @NonNull TextView textSecond,
      @NonNull CardBtn button, @NonNull TextView textThird) {
    this.root = root;
    this.frame = frame;
    this.text = text;
    this.layout = layout;
    this.textSecond = textSecond;
    this.button = button;
    this.textThird = textThird;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameCardBtnTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The IDs are checked in ascending order, and only the first one missing is reported. If
      // both the frame and the button are absent, the message names the frame's ID.
      id = 2131363792;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131363793;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // LinearTextBinding binds this ID and the next one too, and there the second one becomes its
      // text field. A layout used with both bindings must give these IDs the same view classes in
      // both.
      id = 2131363801;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = 2131363807;
      TextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      id = 2131364093;
      CardBtn button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131364122;
      TextView textThird = ViewBindings.findChildViewById(rootView, id);
      if (textThird == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException for any other root class, after
      // all six children were found.
      return new FrameCardBtnTextBinding((FrameLayout) rootView, frame, text, layout, textSecond,
          button, textThird);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
