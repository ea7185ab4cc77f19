/*
 * Resolves the back icon and the two title texts of a merged header from the parent view that
 * received them, so callers get typed fields. The layout has no root of its own, so only bind
 * exists here. The layout must already be inflated into its parent, and that parent is what bind
 * receives and what getRoot returns.
 */
package binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.view_common_title, a <merge> layout inflated into a ConstraintLayout; the root is
 * that parent.
 */
public final class ConstraintImageTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView commonBack;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView rightTitle;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null.
   */
  private ConstraintImageTextBinding(@NonNull View rootView,
      @NonNull AppCompatImageView commonBack, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatTextView rightTitle) {
    this.rootView = rootView;
    this.commonBack = commonBack;
    this.titleView = titleView;
    this.rightTitle = rightTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintImageTextBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the view that failed,
    // and the views after it are never looked up.
    missingId: {
      id = R.id.common_back;
      AppCompatImageView commonBack = ViewBindings.findChildViewById(rootView, id);
      if (commonBack == null) {
        break missingId;
      }

      id = R.id.title_view;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.right_title;
      AppCompatTextView rightTitle = ViewBindings.findChildViewById(rootView, id);
      if (rightTitle == null) {
        break missingId;
      }

      return new ConstraintImageTextBinding(rootView, commonBack, titleView, rightTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
