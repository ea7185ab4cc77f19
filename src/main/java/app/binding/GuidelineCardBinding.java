/*
 * Binds the guideline_card layout under a ConstraintLayout root: a card, an icon, a Guideline, a
 * badge and an ad image, found by id in that order. The container field is not looked up but taken
 * from the root, so container and getRoot() refer to the same view. inflate builds the layout
 * without attaching it, attaches it on request, and then binds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuidelineCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView ad;

  private GuidelineCardBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final CardView card, @NonNull final ConstraintLayout container,
      @NonNull final ImageView icon, @NonNull final Guideline guideline,
      @NonNull final ImageView badge, @NonNull final ImageView ad) {
    this.rootView = rootView;
    this.card = card;
    this.container = container;
    this.icon = icon;
    this.guideline = guideline;
    this.badge = badge;
    this.ad = ad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidelineCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.guideline_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidelineCardBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      id = R.id.card;
      final CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The cast happens before the remaining lookups. A root that is not a ConstraintLayout
      // therefore fails here with ClassCastException, after card was found but before icon is
      // tried.
      final ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.icon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.guideline;
      // A Guideline is a view in the hierarchy, so it is found by id like the others, and its
      // absence stops binding.
      final Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.badge;
      final ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.ad;
      final ImageView ad = ViewBindings.findChildViewById(rootView, id);
      if (ad == null) {
        break missingId;
      }

      return new GuidelineCardBinding((ConstraintLayout) rootView, card, container, icon,
          guideline, badge, ad);
    }
    // Example: a layout missing only R.id.badge passes card, icon and guideline, then breaks with
    // id set to R.id.badge and reports that name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
