/*
 * Binds a LinearLayout root and two children that are typed only as View. inflate builds the tree
 * from a layout resource and passes it to bind. bind resolves both ids in order and throws with
 * the name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup without a class
   * check. Callers that need a subtype must cast it themselves.
   */
  @NonNull
  public final View contentView;

  @NonNull
  public final View previewPlaceholder;

  private SingleViewBinding(@NonNull LinearLayout rootView, @NonNull View contentView, @NonNull View previewPlaceholder) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.previewPlaceholder = previewPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout parameters while inflating; the view is attached separately below
    // only when attachToParent is true.
    View root = inflater.inflate(2131558811, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131363399;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      // The second child uses an R constant. If the first child is also missing, only the first
      // child's id is reported.
      id = R.id.preview_placeholder;
      View previewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (previewPlaceholder == null) {
        break missingId;
      }

      return new SingleViewBinding((LinearLayout) rootView, contentView, previewPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
