/*
 * Binds a view tree with a ConstraintLayout root to eleven children. They are three FrameLayouts,
 * two ImageViews, a LoadingView, a RecyclerView, a swipe-refresh layout, a LinearLayout, an inner
 * ConstraintLayout and a TextView. Callers obtain it through either inflate overload or by calling
 * bind on an existing root. Every path ends in bind, which resolves the children in a fixed order
 * and only then constructs the binding. Construction is private and gated by those checks, so
 * every public field is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;

public final class RecyclerRefreshBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout; toolbarLayout is a separate ConstraintLayout found by id, not this
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout errorContainer;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AccentColorSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  @NonNull
  public final TextView titleView;

  /**
   * Several parameters share a type (three FrameLayouts, two ImageViews), so bind must pass them
   * in exactly this order; a swap would compile but bind the wrong views.
   */
  private RecyclerRefreshBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull FrameLayout loadingContainer, @NonNull ImageView emptyIcon,
                                 @NonNull LoadingView loadingView, @NonNull FrameLayout errorContainer,
                                 @NonNull FrameLayout contentContainer, @NonNull ImageView errorIcon,
                                 @NonNull RecyclerView recyclerView,
                                 @NonNull AccentColorSwipeRefreshLayout swipeRefresh,
                                 @NonNull LinearLayout footerLayout,
                                 @NonNull ConstraintLayout toolbarLayout, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.loadingContainer = loadingContainer;
    this.emptyIcon = emptyIcon;
    this.loadingView = loadingView;
    this.errorContainer = errorContainer;
    this.contentContainer = contentContainer;
    this.errorIcon = errorIcon;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.footerLayout = footerLayout;
    this.toolbarLayout = toolbarLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerRefreshBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no container-derived layout parameters until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerRefreshBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by hand after inflation, so bind is always given the inflated
    // root.
    View root = inflater.inflate(2131558474, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRefreshBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    // If loadingContainer through contentContainer are found but errorIcon is missing, id holds
    // errorIcon's id when the break runs, and the remaining lookups are skipped.
    missingId: {
      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.emptyIcon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      FrameLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.errorIcon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      AccentColorSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout fails this cast with ClassCastException.
      return new RecyclerRefreshBinding((ConstraintLayout) rootView, loadingContainer, emptyIcon,
          loadingView, errorContainer, contentContainer, errorIcon, recyclerView, swipeRefresh,
          footerLayout, toolbarLayout, titleView);
    }
    // This runs only after a break; the NullPointerException carries the missing view's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
