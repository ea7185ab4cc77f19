/*
 * Wraps the card_item layout: inflate creates it, and bind collects typed references to its card,
 * content, footer, shadow card, frame, icon and text views into final fields. Lookups run in a
 * fixed order, and the first id not found stops bind with a NullPointerException naming that id.
 * The actions field is not looked up; it is the same LinearLayout as the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class CardItemBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final CardView shadowCard;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  @NonNull
  public final LinearLayout actions;

  private CardItemBinding2(@NonNull final LinearLayout rootView,
      @NonNull final MaterialCardView card, @NonNull final LinearLayout content,
      @NonNull final LinearLayout footer, @NonNull final CardView shadowCard,
      @NonNull final FrameLayout frame, @NonNull final ImageView icon,
      @NonNull final TextView text, @NonNull final LinearLayout actions) {
    this.rootView = rootView;
    this.card = card;
    this.content = content;
    this.footer = footer;
    this.shadowCard = shadowCard;
    this.frame = frame;
    this.icon = icon;
    this.text = text;
    this.actions = actions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding2 inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent with attach set to false lets the parent supply layout params,
    // while inflate still returns the layout's own root, which bind needs. With true it would
    // return parent instead.
    final View root = inflater.inflate(R.layout.card_item, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, because addView is then called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding2 bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      id = R.id.materialCard;
      // The generic result is cast to the declared type on assignment. A view with this id but of
      // another class therefore fails with a ClassCastException instead of reaching the null
      // check.
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.content;
      final LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.footer;
      final LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.shadowCard;
      final CardView shadowCard = ViewBindings.findChildViewById(rootView, id);
      if (shadowCard == null) {
        break missingId;
      }

      id = R.id.frame;
      final FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.cardIcon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      final TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is reused rather than searched for, because findChildViewById never matches the
      // root itself. As a result, actions and getRoot() return the same view.
      final LinearLayout actions = (LinearLayout) rootView;

      // The casts assume a LinearLayout root; any other root type fails here with a
      // ClassCastException after all seven lookups have succeeded.
      return new CardItemBinding2((LinearLayout) rootView, card, content, footer, shadowCard, frame,
          icon, text, actions);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
