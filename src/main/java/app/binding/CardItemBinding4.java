/*
 * Wraps an inflated card_item layout, a LinearLayout root, and looks up its two required children:
 * a CardView and a plain background view. bind returns the binding when both are found and
 * otherwise throws, naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.card_item: a LinearLayout root and 2 required child views, looked up by id.
 */
public final class CardItemBinding4 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final View itemBg;

  private CardItemBinding4(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull View itemBg) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.itemBg = itemBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding4 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // card_view is sought before item_bg, so if both are missing the error names card_view.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.item_bg;
      View itemBg = ViewBindings.findChildViewById(rootView, id);
      if (itemBg == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type fails with
      // ClassCastException only when both children exist.
      return new CardItemBinding4((LinearLayout) rootView, cardView, itemBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
