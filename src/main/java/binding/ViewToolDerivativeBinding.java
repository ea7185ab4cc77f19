/*
 * Picks the extend button frame and its icon out of the ConstraintLayout that the merged layout
 * was inflated into. bind is the only entry point, because a merge layout cannot be inflated on
 * its own. The view passed in is kept as the root without a cast.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.view_tool_derivative, a <merge> layout inflated into a ConstraintLayout; the root
 * is that parent.
 */
public final class ViewToolDerivativeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout extendButton;

  @NonNull
  public final ImageView extendIcon;

  private ViewToolDerivativeBinding(@NonNull View rootView, @NonNull FrameLayout extendButton,
      @NonNull ImageView extendIcon) {
    this.rootView = rootView;
    this.extendButton = extendButton;
    this.extendIcon = extendIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolDerivativeBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Both ids are searched from the root, not one inside the other. extend_button is checked
    // first, so when both are absent the error names extend_button.
    missingId: {
      id = R.id.extend_button;
      FrameLayout extendButton = ViewBindings.findChildViewById(rootView, id);
      if (extendButton == null) {
        break missingId;
      }

      id = R.id.extend_icon;
      ImageView extendIcon = ViewBindings.findChildViewById(rootView, id);
      if (extendIcon == null) {
        break missingId;
      }

      return new ViewToolDerivativeBinding(rootView, extendButton, extendIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
