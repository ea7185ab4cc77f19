/*
 * Wraps a loading layout whose root is itself the Lottie animation view. getRoot returns that
 * animation view directly, and bind has no children to look up, only the root to check and cast.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bratelio.sticker.R;

/**
 * Binds R.layout.view_loading: a LottieAnimationView root with no child views to look up.
 */
public final class ViewLoadingBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  private ViewLoadingBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.view_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadingBinding bind(@NonNull View rootView) {
    // A null root is reported by its parameter name. A non-null root of another type fails at the
    // cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewLoadingBinding((LottieAnimationView) rootView);
  }
}
