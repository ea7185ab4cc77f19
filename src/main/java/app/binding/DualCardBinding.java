/*
 * Binds a layout whose root is a LinearLayout holding two card groups, each with constraint
 * containers, clickable cards and images. No inflate method is offered, so bind must be given a
 * root that was inflated elsewhere. bind looks up each required child in turn and builds the
 * binding only when all are present; the first missing one produces an exception naming its
 * resource. The constructor stores each view in a public final field for direct use.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances exist only through bind; the stored references stay the same for the binding's
 * lifetime.
 */
public final class DualCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardPrimary;

  @NonNull
  public final CardView cardSecondary;

  @NonNull
  public final ConstraintLayout layoutFirst;

  @NonNull
  public final ConstraintLayout layoutSecond;

  @NonNull
  public final ImageView imageFirst;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final ImageView imageFourth;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CardView clickView;

  /**
   * text and text2 are typed ImageView, so the views at those ids must be ImageView or a subclass,
   * or bind throws ClassCastException on assignment.
   */
  @NonNull
  public final ImageView text;

  @NonNull
  public final ImageView img;

  @NonNull
  public final ConstraintLayout container2;

  @NonNull
  public final CardView clickView2;

  @NonNull
  public final ImageView text2;

  @NonNull
  public final ImageView img2;

  /**
   * Assigns each argument unchanged; every non-null guarantee comes from bind's checks.
   */
  private DualCardBinding(@NonNull LinearLayout rootView, @NonNull CardView cardPrimary,
      @NonNull CardView cardSecondary, @NonNull ConstraintLayout layoutFirst,
      @NonNull ConstraintLayout layoutSecond, @NonNull ImageView imageFirst,
      @NonNull ImageView imageSecond, @NonNull TextView textLabel,
      @NonNull ImageView imageThird, @NonNull ImageView imageFourth, @NonNull ConstraintLayout container, @NonNull CardView clickView, @NonNull ImageView text, @NonNull ImageView img, @NonNull ConstraintLayout container2, @NonNull CardView clickView2, @NonNull ImageView text2, @NonNull ImageView img2) {
    this.rootView = rootView;
    this.cardPrimary = cardPrimary;
    this.cardSecondary = cardSecondary;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.textLabel = textLabel;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.container = container;
    this.clickView = clickView;
    this.text = text;
    this.img = img;
    this.container2 = container2;
    this.clickView2 = clickView2;
    this.text2 = text2;
    this.img2 = img2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a LinearLayout, because the cast happens only in the final constructor call
   * after all lookups succeed.
   */
  @NonNull
  public static DualCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // Each lookup sets id first, so a failure at cardSecondary reports cardSecondary's resource
      // even though cardPrimary was already found.
      id = 2131362188;
      CardView cardPrimary = ViewBindings.findChildViewById(rootView, id);
      if (cardPrimary == null) {
        break missingId;
      }

      id = 2131362189;
      CardView cardSecondary = ViewBindings.findChildViewById(rootView, id);
      if (cardSecondary == null) {
        break missingId;
      }

      id = 2131362253;
      ConstraintLayout layoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirst == null) {
        break missingId;
      }

      id = 2131362254;
      ConstraintLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = 2131362692;
      ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = 2131362707;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = 2131362720;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = 2131363879;
      ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
      if (imageThird == null) {
        break missingId;
      }

      id = 2131363891;
      ImageView imageFourth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourth == null) {
        break missingId;
      }

      // The unimported R resolves within app.binding; these ids are checked the same way as the
      // numeric ones above.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.click_view;
      CardView clickView = ViewBindings.findChildViewById(rootView, id);
      if (clickView == null) {
        break missingId;
      }

      id = R.id.text;
      ImageView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.container2;
      ConstraintLayout container2 = ViewBindings.findChildViewById(rootView, id);
      if (container2 == null) {
        break missingId;
      }

      id = R.id.click_view2;
      CardView clickView2 = ViewBindings.findChildViewById(rootView, id);
      if (clickView2 == null) {
        break missingId;
      }

      id = R.id.text2;
      ImageView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.img2;
      ImageView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      // Several arguments share a type: container and container2, clickView and clickView2, and
      // the many ImageViews. Their order must match the constructor exactly, or the wrong views
      // are stored with no compile error.
      return new DualCardBinding((LinearLayout) rootView, cardPrimary, cardSecondary, layoutFirst,
          layoutSecond, imageFirst, imageSecond, textLabel, imageThird, imageFourth, container, clickView, text, img, container2, clickView2, text2, img2);
    }
    // getResourceName throws Resources.NotFoundException if id is not a known resource, so the
    // message below relies on the id existing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
