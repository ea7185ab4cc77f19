/*
 * Gives typed, final references to the views of the style bookmark detail screen: the refresh
 * list, the author header, the counters and the ad area. The inflate methods create the layout and
 * hand its root to bind, or a caller passes an already inflated root to bind directly. bind checks
 * each required id in order and either returns a fully filled object or throws for the first id it
 * cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.activity_style_bookmark_detail: a ConstraintLayout root and 16 required child
 * views, looked up by id.
 */
public final class ActivityStyleBookmarkDetailBinding implements ViewBinding {
  /**
   * The root that bind received, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View topMask;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView moreBtn;

  @NonNull
  public final FrameLayout avatarContainer;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView followBtn;

  @NonNull
  public final TextView addBtn;

  @NonNull
  public final TextView stickerCount;

  @NonNull
  public final TextView subscribeCount;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout adContent;

  @NonNull
  public final LoadingView adLoading;

  @NonNull
  public final ImageView adBadge;

  /**
   * Only bind calls this, after it has null-checked each view, so the fields it fills are never
   * null.
   */
  private ActivityStyleBookmarkDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull View topMask, @NonNull ImageView backBtn, @NonNull ImageView moreBtn,
      @NonNull FrameLayout avatarContainer, @NonNull ImageView avatarView,
      @NonNull TextView authorName, @NonNull TextView followBtn, @NonNull TextView addBtn,
      @NonNull TextView stickerCount, @NonNull TextView subscribeCount,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout adContent,
      @NonNull LoadingView adLoading, @NonNull ImageView adBadge) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.topMask = topMask;
    this.backBtn = backBtn;
    this.moreBtn = moreBtn;
    this.avatarContainer = avatarContainer;
    this.avatarView = avatarView;
    this.authorName = authorName;
    this.followBtn = followBtn;
    this.addBtn = addBtn;
    this.stickerCount = stickerCount;
    this.subscribeCount = subscribeCount;
    this.adContainer = adContainer;
    this.adContent = adContent;
    this.adLoading = adLoading;
    this.adBadge = adBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root keeps no layout params from a parent and stays detached
   * until the caller adds it.
   */
  @NonNull
  public static ActivityStyleBookmarkDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the root is added to it with addView.
   */
  @NonNull
  public static ActivityStyleBookmarkDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent, while the
    // parent still supplies the root's layout params. The parent is joined by hand just below.
    View root = inflater.inflate(R.layout.activity_style_bookmark_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given root must be a ConstraintLayout, and each id below must belong to a descendant of
   * the expected type.
   */
  @NonNull
  public static ActivityStyleBookmarkDetailBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A missing view breaks out of this block with id set to the failed id; a complete pass
    // returns from inside, so the lines after the block handle only the failure.
    missingId: {
      // Lookups search the descendants of rootView in this order, so when several views are
      // missing the refresh layout, then the list, and so on, is the one reported.
      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.top_mask;
      // Declared as plain View, so any view type under this id is accepted.
      View topMask = ViewBindings.findChildViewById(rootView, id);
      if (topMask == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.more_btn;
      ImageView moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.avatar_container;
      FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.author_name;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.follow_btn;
      TextView followBtn = ViewBindings.findChildViewById(rootView, id);
      if (followBtn == null) {
        break missingId;
      }

      id = R.id.add_btn;
      TextView addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.sticker_count;
      TextView stickerCount = ViewBindings.findChildViewById(rootView, id);
      if (stickerCount == null) {
        break missingId;
      }

      id = R.id.subscribe_count;
      TextView subscribeCount = ViewBindings.findChildViewById(rootView, id);
      if (subscribeCount == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_content;
      FrameLayout adContent = ViewBindings.findChildViewById(rootView, id);
      if (adContent == null) {
        break missingId;
      }

      id = R.id.ad_loading;
      // This id must hold a LoadingView from the ui kit, or the assignment fails with a
      // ClassCastException rather than the missing-view message.
      LoadingView adLoading = ViewBindings.findChildViewById(rootView, id);
      if (adLoading == null) {
        break missingId;
      }

      id = R.id.ad_badge;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      // The root is cast only once every child has been found, so a non-ConstraintLayout root
      // fails here with a ClassCastException.
      return new ActivityStyleBookmarkDetailBinding((ConstraintLayout) rootView, refreshLayout,
          recyclerView, topMask, backBtn, moreBtn, avatarContainer, avatarView, authorName,
          followBtn, addBtn, stickerCount, subscribeCount, adContainer, adContent, adLoading,
          adBadge);
    }
    // Resolves the failed id to its full resource name, for example the package name, then id/,
    // then follow_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
