/*
 * Gives typed access to the card_item7 layout: a FrameLayout root with a CardView, two ImageViews
 * and one plain view, all required. inflate builds the tree and delegates to bind. bind looks each
 * child up by id in the order card, badge, placeholder, icon, and returns a binding or throws,
 * naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.card_item7: a FrameLayout root and 4 required child views, looked up by id.
 */
public final class CardItemBinding7 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final View placeholder;

  @NonNull
  public final ImageView icon;

  private CardItemBinding7(@NonNull FrameLayout rootView, @NonNull CardView card,
      @NonNull ImageView badge, @NonNull View placeholder, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.card = card;
    this.badge = badge;
    this.placeholder = placeholder;
    this.icon = icon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding7 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching still lets it supply layout params, and attaching is
    // done by hand below. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.card_item7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding7 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each null result breaks out with id still holding the id just sought, so the code after the
    // block can name it. The return inside is reached only when all four views were found.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.placeholder;
      View placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new CardItemBinding7((FrameLayout) rootView, card, badge, placeholder, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
