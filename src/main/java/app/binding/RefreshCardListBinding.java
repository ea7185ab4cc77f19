/*
 * Wraps an inflated refresh_card_list layout and exposes its swipe-refresh container, recycler
 * view, two cards, two plain views and a frame. inflate builds the tree against an optional parent
 * and passes it to bind. bind resolves all seven ids in field order and throws for the first one
 * missing. The binding keeps only final references, and getRoot returns the FrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;

/**
 * Binds R.layout.refresh_card_list: a FrameLayout root and 7 required child views, looked up by
 * id.
 */
public final class RefreshCardListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AccentColorSwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final CardView summaryCard;

  /**
   * Typed as plain View, so any widget class under R.id.divider is accepted, and only its absence
   * fails bind.
   */
  @NonNull
  public final View divider;

  /**
   * Also a plain View, so only a missing R.id.separator, not its class, can stop bind.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final FrameLayout frame;

  private RefreshCardListBinding(@NonNull FrameLayout rootView,
      @NonNull AccentColorSwipeRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull CardView headerCard, @NonNull CardView summaryCard, @NonNull View divider,
      @NonNull View separator, @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.headerCard = headerCard;
    this.summaryCard = summaryCard;
    this.divider = divider;
    this.separator = separator;
    this.frame = frame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only yields LayoutParams, and with attachToParent true the addView below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.refresh_card_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshCardListBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is updated before each lookup, so a break reports the view that was not found. For
    // example, if summary_card is absent, the message names "<package>:id/summary_card", and
    // divider, separator and frame are skipped.
    missingId: {
      id = R.id.refresh_layout;
      // A view with this id of another class throws ClassCastException on assignment, not the
      // missing-view message.
      AccentColorSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.summary_card;
      CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed, and the root is cast and must be a
      // FrameLayout.
      return new RefreshCardListBinding((FrameLayout) rootView, refreshLayout, recyclerView,
          headerCard, summaryCard, divider, separator, frame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
