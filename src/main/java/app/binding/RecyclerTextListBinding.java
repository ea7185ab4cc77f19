/*
 * Binds a LinearLayout-rooted list section holding two RecyclerViews and seven TextViews. inflate
 * creates the tree from a layout resource and passes it to bind. bind resolves the nine children
 * in a fixed order and constructs the binding only when each one is present. If any is missing,
 * bind throws a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerTextListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView detailView;

  @NonNull
  public final TextView footerView;

  /**
   * Distinct from recyclerView: it is found by a different id, and a view carries only one id, so
   * the two fields always hold different views.
   */
  @NonNull
  public final RecyclerView contentRecyclerView;

  /**
   * Likewise distinct from subtitleView, since it is bound through a different id.
   */
  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView seeAll;

  @NonNull
  public final TextView retry;

  private RecyclerTextListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleView,
      @NonNull TextView subtitleView, @NonNull TextView detailView,
      @NonNull TextView footerView, @NonNull RecyclerView contentRecyclerView, @NonNull TextView subtitle, @NonNull TextView seeAll, @NonNull TextView retry) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
    this.footerView = footerView;
    this.contentRecyclerView = contentRecyclerView;
    this.subtitle = subtitle;
    this.seeAll = seeAll;
    this.retry = retry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerTextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, using parent only for layout parameters. It is added to parent
    // afterwards when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(2131558810, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerTextListBinding bind(@NonNull View rootView) {
    // id carries the id of the current lookup out of the labeled block. After a break it is the id
    // of the first child not found.
    int id;
    missingId: {
      id = 2131362266;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363501;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363585;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = 2131363800;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = 2131363976;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The remaining four ids come from R constants. A missing one fails the same way as the
      // numeric ids before it, and earlier misses are reported first.
      id = R.id.content_recycler_view;
      RecyclerView contentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contentRecyclerView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.see_all;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      id = R.id.retry;
      TextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // The cast to LinearLayout runs after all nine lookups, so a wrong root type is detected
      // only once every child exists.
      return new RecyclerTextListBinding((LinearLayout) rootView, recyclerView, titleView,
          subtitleView, detailView, footerView, contentRecyclerView, subtitle, seeAll, retry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
