/*
 * Binds a FrameLayout root to a LinearLayout, a CardBtn and a text view found beneath it. bind
 * looks the three up in order and throws a NullPointerException naming the first one missing;
 * otherwise it builds a holder whose fields never change. No inflate method is offered, so the
 * view must come from elsewhere.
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

public final class FrameCardBtnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final CardBtn button;

  @NonNull
  public final TextView text;

  private FrameCardBtnBinding(@NonNull FrameLayout root, @NonNull LinearLayout layout,
      @NonNull CardBtn button, @NonNull TextView text) {
    this.root = root;
    this.layout = layout;
    this.button = button;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameCardBtnBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362467;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = 2131363502;
      // A child with this ID that is not a CardBtn fails at this assignment with
      // ClassCastException, not on the missing-ID path.
      CardBtn button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131363976;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root's own ID plays no part, because findChildViewById searches only its descendants.
      // The root is just cast.
      return new FrameCardBtnBinding((FrameLayout) rootView, layout, button, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
