/*
 * Holds typed references to the six children of a card-style text item whose root is a
 * LinearLayout. There is no inflate method, so the caller inflates the layout first and hands the
 * root to bind. bind searches that root for each child id in a fixed order and builds the binding
 * only if all six exist; otherwise it names the first missing id in a NullPointerException.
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

public final class CardTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ImageView telegramAdBadge;

  @NonNull
  public final TextView telegramHint;

  private CardTextBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull TextView titleView, @NonNull ImageView iconView, @NonNull TextView subtitleView, @NonNull ImageView telegramAdBadge, @NonNull TextView telegramHint) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.titleView = titleView;
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    this.telegramAdBadge = telegramAdBadge;
    this.telegramHint = telegramHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTextBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the id of the
    // view that was not found. Each step assigns id before its lookup for that reason.
    int id;
    missingId: {
      id = 2131363866;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131363867;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363868;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363869;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The last two ids are R constants rather than numeric literals. They are checked the same
      // way and must also exist under this root.
      id = R.id.telegram_ad_badge;
      ImageView telegramAdBadge = ViewBindings.findChildViewById(rootView, id);
      if (telegramAdBadge == null) {
        break missingId;
      }

      id = R.id.telegram_hint;
      TextView telegramHint = ViewBindings.findChildViewById(rootView, id);
      if (telegramHint == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every lookup has succeeded. A layout
      // with another root type therefore fails with ClassCastException, not with the missing-view
      // message.
      return new CardTextBinding((LinearLayout) rootView, cardView, titleView, iconView,
          subtitleView, telegramAdBadge, telegramHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
