/*
 * Binds an existing view tree whose root is a FrameLayout to its one required child of any view
 * type. There is no inflate path, so callers must already have the root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleViewBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View contentView;

  private SingleViewBinding2(@NonNull FrameLayout rootView, @NonNull View contentView) {
    this.rootView = rootView;
    this.contentView = contentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleViewBinding2 bind(@NonNull View rootView) {
    // With a single lookup no labeled block is needed, and the same id constant is reused to name
    // the missing view on the error path.
    View contentView = ViewBindings.findChildViewById(rootView, R.id.contentView);
    if (contentView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.contentView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SingleViewBinding2((FrameLayout) rootView, contentView);
  }
}
