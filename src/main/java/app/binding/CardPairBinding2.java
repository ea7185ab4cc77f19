/*
 * Binds a ConstraintLayout root that has six required child views into public final fields: four
 * MaterialCardViews, one CardView and one ImageView. bind looks each child up in a fixed order and
 * stops at the first missing one. It builds the binding only when all six are found; otherwise it
 * throws a NullPointerException naming the absent id. No inflate method exists, so callers inflate
 * the layout themselves and pass its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class CardPairBinding2 implements ViewBinding {
  public final MaterialCardView firstCard;

  public final MaterialCardView secondCard;

  public final CardView card;

  public final ImageView icon;

  public final MaterialCardView cardA;

  public final MaterialCardView cardB;

  /**
   * Kept private and reached only through getRoot, while the child views are public so callers can
   * use them directly.
   */
  private final ConstraintLayout root;

  private CardPairBinding2(ConstraintLayout rootView, MaterialCardView firstCard,
      MaterialCardView secondCard, CardView card, ImageView icon, MaterialCardView cardA, MaterialCardView cardB) {
    this.root = rootView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.card = card;
    this.icon = icon;
    this.cardA = cardA;
    this.cardB = cardB;
  }

  /**
   * Each lookup first writes its id into id, so a null result can break out of the labeled block
   * with the failing id still there. A root that is not a ConstraintLayout throws
   * ClassCastException at the constructor call, after all six lookups pass.
   */
  public static CardPairBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = 2131362320;
      MaterialCardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = 2131362403;
      MaterialCardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = 2131363723;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131363735;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.card_a;
      MaterialCardView cardA = ViewBindings.findChildViewById(rootView, id);
      if (cardA == null) {
        break missingId;
      }

      id = R.id.card_b;
      MaterialCardView cardB = ViewBindings.findChildViewById(rootView, id);
      if (cardB == null) {
        break missingId;
      }

      return new CardPairBinding2((ConstraintLayout) rootView, firstCard, secondCard, card, icon, cardA, cardB);
    }
    // Reached only by a break, because the block otherwise ends in a return. If both secondCard
    // and icon are missing, the message names secondCard's id, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
