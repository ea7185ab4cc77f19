/*
 * Binds a row layout whose root is a ConstraintLayout, giving typed access to its text views and a
 * CardView. Unlike the other bindings here it has no inflate method. Callers must pass an already
 * inflated view to bind, which checks each child in order and throws, naming the first one that is
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  // The root layout itself, exposed as a view of its own.
  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView shareText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  private CardRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ConstraintLayout rowLayout,
      @NonNull CardView cardView, @NonNull TextView shareText, @NonNull TextView footerText, @NonNull TextView textView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.rowLayout = rowLayout;
    this.cardView = cardView;
    this.shareText = shareText;
    this.footerText = footerText;
    this.textView1 = textView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that is stored in the public rowLayout field.
    return rootView;
  }

  @NonNull
  public static CardRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = 2131362034;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362205;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException after titleText and subtitleText are found, before the later children
      // are checked.
      ConstraintLayout rowLayout = (ConstraintLayout) rootView;

      id = 2131363234;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Each step sets id before its lookup. Swapping those two lines would make a failure report
      // the previous view's id instead.
      id = 2131363310;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      id = 2131363617;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // R.id constants and the numeric literals above are both plain int ids, so the break and the
      // error path treat them the same.
      id = R.id.text_view1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.text_view2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // rowLayout is passed twice, once as the private root and once as the public field, so both
      // names refer to one object.
      return new CardRowBinding(rowLayout, titleText, subtitleText, rowLayout, cardView,
          shareText, footerText, textView1, textView2);
    }
    // For example, if cardView is absent, id still holds 2131363234 when the break runs, and
    // getResourceName turns it into the resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
