/*
 * Wraps a layout that has no bound children, only a ConstraintLayout root, so the binding's sole
 * role is typed access to that root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class RootConstraintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private RootConstraintBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RootConstraintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached manually afterwards. A null parent is accepted only when
    // attachToParent is false.
    View root = inflater.inflate(2131558744, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RootConstraintBinding bind(@NonNull View rootView) {
    // There are no child lookups to fail here. Without this check, a null root would reach the
    // constructor, because casting null succeeds in Java.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RootConstraintBinding((ConstraintLayout) rootView);
  }
}
