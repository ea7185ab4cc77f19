/*
 * Wraps an inflated main_screen layout and exposes its recycler view, thumbnail image and two
 * frame layouts as typed final fields. Both inflate overloads build the view tree and delegate to
 * bind. bind looks up the four children by id in a set order and creates the binding, or throws
 * naming the first id it could not find. getRoot returns the ConstraintLayout the tree was
 * inflated into.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.main_screen: a ConstraintLayout root and 4 required child views, looked up by id.
 */
public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull ImageView thumbnail, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout overlayFrame) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.thumbnail = thumbnail;
    this.frameLayout = frameLayout;
    this.overlayFrame = overlayFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent-built LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent only as a LayoutParams source, and the manual addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // The first null result breaks out with id left at that view's id. For example, a missing
    // frame_layout yields "Missing required view with ID: <package>:id/frame_layout", and
    // overlay_frame is not checked.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException after
      // the children have been found.
      return new MainScreenBinding((ConstraintLayout) rootView, recyclerView, thumbnail,
          frameLayout, overlayFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
