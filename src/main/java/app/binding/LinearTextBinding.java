/*
 * Binds a FrameLayout root to one LinearLayout and one text view, looked up by ID in that order.
 * The first one missing stops bind with a NullPointerException naming its resource. Once built,
 * the holder's references never change.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView text;

  private LinearTextBinding(@NonNull FrameLayout root, @NonNull LinearLayout layout,
      @NonNull TextView text) {
    this.root = root;
    this.layout = layout;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131363801;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // This ID is the one FrameCardBtnTextBinding calls textSecond. The view must be a TextView
      // here as well.
      id = 2131363807;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException at this cast.
      return new LinearTextBinding((FrameLayout) rootView, layout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
