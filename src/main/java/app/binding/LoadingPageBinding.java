/*
 * Binds a layout rooted at a ConstraintLayout and exposes a nested ConstraintLayout, an ImageView,
 * a LoadingView and three FrameLayouts from it. inflate creates the tree, adds it to the parent if
 * asked, and then calls bind. bind can also be called on a tree inflated elsewhere. bind checks
 * six IDs in a fixed order and throws a NullPointerException naming the first one missing, so a
 * returned binding always holds all six views.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

public final class LoadingPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout errorView;

  @NonNull
  public final FrameLayout emptyView;

  private LoadingPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView icon, @NonNull FrameLayout content,
      @NonNull LoadingView loadingView, @NonNull FrameLayout errorView,
      @NonNull FrameLayout emptyView) {
    this.rootView = rootView;
    this.container = container;
    this.icon = icon;
    this.content = content;
    this.loadingView = loadingView;
    this.errorView = errorView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout's own root rather than parent, and bind
    // must receive that root. The root is then added to parent by hand when asked.
    View root = inflater.inflate(2131558454, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The IDs are tried in the order container, icon, content, loadingView, errorView, emptyView.
    // For example, if only errorView is absent, the first four lookups succeed and id holds the
    // errorView ID when the block is left.
    missingId: {
      id = 2131361912;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131361913;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131361918;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131361924;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = 2131362256;
      FrameLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      return new LoadingPageBinding((ConstraintLayout) rootView, container, icon, content,
          loadingView, errorView, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
