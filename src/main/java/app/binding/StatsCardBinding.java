/*
 * Binds a view tree with a ConstraintLayout root to two CardViews and three TextViews. inflate
 * builds the tree and delegates to bind. bind resolves the five children in the order firstCard,
 * secondCard, titleText, valueText, captionText, and constructs the binding only when all of them
 * are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView captionText;

  /**
   * The two cards share a type, and so do the three text views, so bind's constructor call must
   * keep this order or the fields would point at the wrong views.
   */
  private StatsCardBinding(@NonNull ConstraintLayout rootView, @NonNull CardView firstCard,
                           @NonNull CardView secondCard, @NonNull TextView titleText,
                           @NonNull TextView valueText, @NonNull TextView captionText) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.titleText = titleText;
    this.valueText = valueText;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsCardBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; adding the root to it is a
    // separate step below.
    View root = inflater.inflate(2131559160, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsCardBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    // A break leaves id at the failing lookup; with both cards and titleText present but valueText
    // absent, the message names valueText and captionText is never looked up.
    missingId: {
      id = R.id.firstCard;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.secondCard;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new StatsCardBinding((ConstraintLayout) rootView, firstCard, secondCard, titleText,
          valueText, captionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
