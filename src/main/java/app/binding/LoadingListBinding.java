/*
 * Wraps an inflated loading_list layout and holds direct references to its recycler view, loading
 * area, empty container and left frame, so callers never repeat id lookups. Both inflate overloads
 * turn the layout resource into a view tree and pass it to bind. bind finds each required child by
 * id in a fixed order and builds the instance. bind also works on a tree inflated elsewhere, and
 * the instance holds nothing beyond these final references, with the root returned by getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.loading_list: a FrameLayout root and 4 required child views, looked up by id.
 */
public final class LoadingListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout loadingArea;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final FrameLayout leftFrame;

  private LoadingListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout loadingArea, @NonNull LinearLayout emptyContainer,
      @NonNull FrameLayout leftFrame) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.loadingArea = loadingArea;
    this.emptyContainer = emptyContainer;
    this.leftFrame = leftFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to build LayoutParams
    // against, and the new tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets a non-null parent supply LayoutParams, and attaching is done
    // by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.loading_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingListBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each failed lookup breaks out with id still holding that view's id. For example, if
    // loading_area is absent, empty_container and left_frame are never checked and the exception
    // ends with the name "<package>:id/loading_area".
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.loading_area;
      FrameLayout loadingArea = ViewBindings.findChildViewById(rootView, id);
      if (loadingArea == null) {
        break missingId;
      }

      id = R.id.empty_container;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.left_frame;
      FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a root that is not a FrameLayout fails
      // with ClassCastException even when all four children exist.
      return new LoadingListBinding((FrameLayout) rootView, recyclerView, loadingArea,
          emptyContainer, leftFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
