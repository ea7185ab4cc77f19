/*
 * Gives typed access to the flow_layout views under a ConstraintLayout root: two Flow helpers, two
 * AppCompat icons, two AppCompat texts and a separator View. Both inflate overloads end in bind.
 * bind fetches the seven children in a fixed order and builds the binding, or throws a
 * NullPointerException naming the first absent id. The fields are final and set once, so a binding
 * stays tied to the one view tree it was made from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FlowLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Flow bottomFlow;

  @NonNull
  public final Flow topFlow;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final View separator;

  @NonNull
  public final AppCompatTextView primaryText;

  @NonNull
  public final AppCompatImageView startIcon;

  @NonNull
  public final AppCompatTextView secondaryText;

  /**
   * The parameter order is not the field order: endIcon comes before startIcon, and both are
   * AppCompatImageView, as are the two text parameters. Reordering any such pair still compiles
   * but swaps the views.
   */
  private FlowLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Flow bottomFlow,
      @NonNull Flow topFlow, @NonNull AppCompatImageView endIcon,
      @NonNull AppCompatImageView startIcon, @NonNull View separator,
      @NonNull AppCompatTextView primaryText, @NonNull AppCompatTextView secondaryText) {
    this.rootView = rootView;
    this.bottomFlow = bottomFlow;
    this.topFlow = topFlow;
    this.endIcon = endIcon;
    this.separator = separator;
    this.primaryText = primaryText;
    this.startIcon = startIcon;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout_ attributes are not resolved
    // against any container. Use this form when the caller adds the view to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root's layout parameters be built for that parent
    // while delaying addView until after inflation. A null parent together with attachToParent
    // true makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.flow_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlowLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Flow helpers are found the same way as ordinary views, so each must carry its id in the
      // layout or bind fails here.
      id = R.id.bottomFlow;
      Flow bottomFlow = ViewBindings.findChildViewById(rootView, id);
      if (bottomFlow == null) {
        break missingId;
      }

      id = R.id.topFlow;
      Flow topFlow = ViewBindings.findChildViewById(rootView, id);
      if (topFlow == null) {
        break missingId;
      }

      id = R.id.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.startIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.primaryText;
      AppCompatTextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondaryText;
      AppCompatTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be one.
      return new FlowLayoutBinding((ConstraintLayout) rootView, bottomFlow, topFlow, endIcon,
          startIcon, separator, primaryText, secondaryText);
    }
    // id still holds the value set just before the failing lookup. For example, if only separator
    // is absent, the four ids before it pass and the message names separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
