/*
 * Binds a FrameLayout root that has one required FrameLayout child, created either by inflating
 * the layout or by binding an existing root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SimpleFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  private SimpleFrameBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // No-parent form: the root is inflated without parent layout parameters and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the inflated FrameLayout rather than
    // parent.
    View root = inflater.inflate(2131558444, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleFrameBinding bind(@NonNull View rootView) {
    // With a single child there is nothing to chain, so an absent child throws at once without a
    // labeled block, and the same id literal is repeated for the message.
    FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, 2131362253);
    if (contentFrame == null) {
      String missingId = rootView.getResources().getResourceName(2131362253);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a FrameLayout throws ClassCastException at this cast.
    return new SimpleFrameBinding((FrameLayout) rootView, contentFrame);
  }
}
