/*
 * Wraps an inflated card_tile layout: a FrameLayout root with a CardView, an ImageView and a
 * background view, all three required. bind finds them by id and returns the binding, or throws a
 * NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.card_tile: a FrameLayout root and 3 required child views, looked up by id.
 */
public final class CardTileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View itemBg;

  private CardTileBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView imageView, @NonNull View itemBg) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageView = imageView;
    this.itemBg = itemBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTileBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Lookups run in the order card_view, image_view, item_bg, and a break leaves id on the one
    // that failed. For example, if image_view is absent, the message names image_view and item_bg
    // is never sought.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.item_bg;
      View itemBg = ViewBindings.findChildViewById(rootView, id);
      if (itemBg == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all three children are found, and another root
      // type throws ClassCastException.
      return new CardTileBinding((FrameLayout) rootView, cardView, imageView, itemBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
