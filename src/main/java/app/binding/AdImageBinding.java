/*
 * Wraps an already inflated view as the binding of a layout whose FrameLayout root has no child
 * views to look up.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.add_sticker_item: a FrameLayout root with no child views to look up.
 */
public final class AdImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AdImageBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type fails here with a ClassCastException.
    return new AdImageBinding((FrameLayout) rootView);
  }
}
