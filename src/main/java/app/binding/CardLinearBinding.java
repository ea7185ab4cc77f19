/*
 * Holds fixed references to a card, an image and a text view that sit under a LinearLayout root,
 * so callers reach them without repeated lookups. The static bind method is the only way to build
 * an instance. It looks up each child by ID in a set order and stops at the first one that is
 * absent, throwing with that ID's resource name. Otherwise every field is set once and never
 * changes.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView text;

  private CardLinearBinding(@NonNull LinearLayout root, @NonNull CardView card,
      @NonNull ImageView image, @NonNull LinearLayout layout, @NonNull TextView text) {
    this.root = root;
    this.card = card;
    this.image = image;
    this.layout = layout;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CardLinearBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the ID that failed; for example, a missing text view leaves id at 2131363976 for the
    // message.
    missingId: {
      id = 2131362146;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131362692;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // the root view itself doubles as the layout
      LinearLayout layout = (LinearLayout) rootView;

      // The root cast just above runs before this lookup, so a root that is not a LinearLayout
      // fails with ClassCastException even if the text view is also missing.
      id = 2131363976;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // root and layout receive the same object, so getRoot() and the layout field are
      // interchangeable.
      return new CardLinearBinding(layout, card, image, layout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
