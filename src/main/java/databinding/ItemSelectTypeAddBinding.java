/*
 * Wraps an already inflated view as the root of this layout's binding. The layout has no child ids
 * to look up, so bind only checks the root for null and casts it to FrameLayout.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.item_select_type_add: a FrameLayout root with no child views to look up.
 */
public final class ItemSelectTypeAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemSelectTypeAddBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectTypeAddBinding bind(@NonNull View rootView) {
    // A null root fails here with a message naming the argument, before the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ItemSelectTypeAddBinding((FrameLayout) rootView);
  }
}
