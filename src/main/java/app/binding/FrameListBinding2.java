/*
 * Binds a view tree with a FrameLayout root to its three required children: a LinearLayout and two
 * FrameLayouts. inflate creates the tree without attaching it, optionally adds it to the parent,
 * and passes the root to bind. bind checks the children in the order contentLayout, topFrame,
 * bottomFrame before it builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameListBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final FrameLayout bottomFrame;

  private FrameListBinding2(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
                            @NonNull FrameLayout topFrame, @NonNull FrameLayout bottomFrame) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.topFrame = topFrame;
    this.bottomFrame = bottomFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameListBinding2 inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand afterwards, so bind always receives the inflated root and not the
    // parent.
    View root = inflater.inflate(2131558616, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameListBinding2 bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.topFrame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = R.id.bottomFrame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      // Casting the root assumes it is a FrameLayout; any other root type fails with
      // ClassCastException, not the missing-view message.
      return new FrameListBinding2((FrameLayout) rootView, contentLayout, topFrame, bottomFrame);
    }
    // id still holds the value set just before the failed lookup, for example bottomFrame's when
    // only that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
