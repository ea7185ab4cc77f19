/*
 * Binds a layout whose root is itself an AccentColorSwipeRefreshLayout containing a RecyclerView.
 * inflate creates the tree and calls bind, which looks up only the RecyclerView by ID. The refresh
 * layout is not looked up but taken from the root by a cast. A missing RecyclerView gives a
 * NullPointerException naming its ID, and a root of another type gives a ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;

public final class RefreshOnlyBinding implements ViewBinding {
  @NonNull
  private final AccentColorSwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This field is set from the same root object as rootView, so it and getRoot return the same
   * instance.
   */
  @NonNull
  public final AccentColorSwipeRefreshLayout refreshLayout;

  private RefreshOnlyBinding(@NonNull AccentColorSwipeRefreshLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull AccentColorSwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public AccentColorSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the return value is the layout's root rather than parent. addView
    // below attaches it when asked, and that needs a non-null parent.
    View root = inflater.inflate(2131558693, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshOnlyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = 2131363473;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root view itself is the refresh layout.
      AccentColorSwipeRefreshLayout refreshLayout = (AccentColorSwipeRefreshLayout) rootView;

      return new RefreshOnlyBinding((AccentColorSwipeRefreshLayout) rootView, recyclerView,
          refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
