/*
 * Binds a view tree that was already inflated and is rooted at a ConstraintLayout. It exposes a
 * divider View, two AppCompatImageViews and two AppCompatTextViews as final fields. There is no
 * inflate method, so callers inflate the layout themselves and pass its root to bind. bind tries
 * the five IDs in order, and the first one not found ends the lookup with a NullPointerException
 * naming it, so a binding is never built with a missing child.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconTextRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatImageView badge;

  @NonNull
  public final AppCompatTextView subtitle;

  private IconTextRowBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView title,
      @NonNull AppCompatImageView badge, @NonNull AppCompatTextView subtitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.icon = icon;
    this.title = title;
    this.badge = badge;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every break jumps past the return to the throw below, so the only normal way out of this
    // block is a fully built binding.
    missingId: {
      id = 2131362072;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362666;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363172;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131363213;
      AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = 2131363518;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Because the root is cast, a tree rooted at any other type fails with ClassCastException
      // even after all lookups succeed.
      return new IconTextRowBinding((ConstraintLayout) rootView, divider, icon, title, badge,
          subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
