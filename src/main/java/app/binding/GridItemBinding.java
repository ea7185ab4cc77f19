/*
 * Binds the grid_item layout: a FrameLayout root holding a title, an image with a loading
 * indicator, several cards, three numbered icons, and a row of action buttons with a badge and a
 * download tag. inflate builds the layout and hands it to bind. bind runs seventeen lookups in
 * field order and either returns a binding with every field filled or throws for the first missing
 * id. Callers reach the root through getRoot, since rootView itself is private.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calrolin.uikit.widget.loading.LoadingView;

public final class GridItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialCardView topCard;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final MaterialCardView leftCard;

  @NonNull
  public final MaterialCardView rightCard;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final MaterialCardView badge;

  @NonNull
  public final ImageView collectionButton;

  @NonNull
  public final ImageView favorButton;

  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final FrameLayout actionContainer;

  @NonNull
  public final ImageView actionBadge;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView downloadTag;

  /**
   * The constructor is private, so bind is the only way to create an instance. Its argument order
   * must match the call in bind exactly: many neighbours share a type, and a swap such as
   * favorButton with downloadButton would compile without error.
   */
  private GridItemBinding(@NonNull final FrameLayout rootView, @NonNull final TextView title,
      @NonNull final MaterialCardView topCard, @NonNull final ImageView image,
      @NonNull final LoadingView loading, @NonNull final MaterialCardView leftCard,
      @NonNull final MaterialCardView rightCard, @NonNull final ImageView icon1,
      @NonNull final ImageView icon2, @NonNull final ImageView icon3,
      @NonNull final MaterialCardView badge, @NonNull final ImageView collectionButton, @NonNull final ImageView favorButton, @NonNull final ImageView downloadButton, @NonNull final FrameLayout actionContainer, @NonNull final ImageView actionBadge,
      @NonNull final ImageView editButton, @NonNull final TextView downloadTag) {
    this.rootView = rootView;
    this.title = title;
    this.topCard = topCard;
    this.image = image;
    this.loading = loading;
    this.leftCard = leftCard;
    this.rightCard = rightCard;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.badge = badge;
    this.collectionButton = collectionButton;
    this.favorButton = favorButton;
    this.downloadButton = downloadButton;
    this.actionContainer = actionContainer;
    this.actionBadge = actionBadge;
    this.editButton = editButton;
    this.downloadTag = downloadTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The false flag keeps inflate returning the grid item's own root while still letting parent
    // generate its layout params. Attaching, if asked, happens in the next step.
    final View root = inflater.inflate(R.layout.grid_item, parent, false);
    if (attachToParent) {
      // This branch dereferences parent, so attachToParent true must come with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    // Each step stores its id before the lookup, so a break leaves the failing id in place for the
    // message below. Lookups after the first failure are never attempted.
    missingId: {
      id = R.id.gridTitle;
      final TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topCard;
      final MaterialCardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.image;
      final ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.loading;
      // The result is cast on assignment, so a different view class under R.id.loading fails with
      // ClassCastException rather than the missing-view error.
      final LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.gridLeftCard;
      final MaterialCardView leftCard = ViewBindings.findChildViewById(rootView, id);
      if (leftCard == null) {
        break missingId;
      }

      id = R.id.gridRightCard;
      final MaterialCardView rightCard = ViewBindings.findChildViewById(rootView, id);
      if (rightCard == null) {
        break missingId;
      }

      id = R.id.icon1;
      final ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      final ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      final ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.gridBadge;
      final MaterialCardView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.collection_button;
      final ImageView collectionButton = ViewBindings.findChildViewById(rootView, id);
      if (collectionButton == null) {
        break missingId;
      }

      id = R.id.favor_button;
      final ImageView favorButton = ViewBindings.findChildViewById(rootView, id);
      if (favorButton == null) {
        break missingId;
      }

      id = R.id.download_button;
      final ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      // actionContainer is found independently of actionBadge. Nothing here checks that the badge
      // sits inside the container, and the first child subtree holding an id wins.
      id = R.id.action_container;
      final FrameLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.action_badge;
      final ImageView actionBadge = ViewBindings.findChildViewById(rootView, id);
      if (actionBadge == null) {
        break missingId;
      }

      id = R.id.edit_button;
      final ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.download_tag;
      final TextView downloadTag = ViewBindings.findChildViewById(rootView, id);
      if (downloadTag == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The root cast requires a FrameLayout and
      // throws ClassCastException for any other root type.
      return new GridItemBinding((FrameLayout) rootView, title, topCard, image, loading, leftCard,
          rightCard, icon1, icon2, icon3, badge, collectionButton, favorButton, downloadButton, actionContainer, actionBadge,
          editButton, downloadTag);
    }
    // If, say, R.id.edit_button is absent, the fifteen earlier lookups pass, id is
    // R.id.edit_button, and the message names that resource; download_tag is never checked.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
