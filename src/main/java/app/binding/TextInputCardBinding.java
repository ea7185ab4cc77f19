/*
 * Inflates or binds a LinearLayout root holding a title TextView, a FrameLayout, an EditText, a
 * CardView and an ImageView. inflate builds the tree from a fixed layout resource and passes the
 * root to bind. bind checks the five children in order and either returns the binding or throws a
 * NullPointerException naming the first absent id. getRoot returns the LinearLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextInputCardBinding implements ViewBinding {
  public final TextView title;

  public final FrameLayout frame;

  public final EditText input;

  public final CardView card;

  public final ImageView icon;

  private final LinearLayout root;

  private TextInputCardBinding(LinearLayout rootView, TextView title, FrameLayout frame,
      EditText input, CardView card, ImageView icon) {
    this.root = rootView;
    this.title = title;
    this.frame = frame;
    this.input = input;
    this.card = card;
    this.icon = icon;
  }

  /**
   * The five lookups run in ascending id order, with id updated before each one so a break carries
   * the failing id out of the block. For example, if input is missing, title and frame have
   * passed, id holds input's id, and card and icon are never searched. The root is cast only after
   * all five succeed.
   */
  public static TextInputCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131362139;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362261;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131362413;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = 2131363564;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131363577;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new TextInputCardBinding((LinearLayout) rootView, title, frame, input, card, icon);
    }
    // Reached only by a break; resolves the kept id to its resource name so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates unattached, optionally adds to parent, then binds, so a missing child throws only
   * after any attachment. parent must be non-null when attachToParent is true, since addView is
   * called on it.
   */
  public static TextInputCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558696, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
