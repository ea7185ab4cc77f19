/*
 * Wraps an inflated fragment_recommend_ad layout and exposes its nine required children: a main
 * thumbnail, four numbered thumbnails, an action button frame with its icon, a close image and a
 * loading view. inflate creates the tree and delegates to bind. bind resolves each id in a fixed
 * order and either builds the binding or throws naming the first missing id. getRoot returns the
 * ConstraintLayout root.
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

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.fragment_recommend_ad: a ConstraintLayout root and 9 required child views, looked
 * up by id.
 */
public final class RecommendAdFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ImageView thumbnail1;

  @NonNull
  public final ImageView thumbnail2;

  @NonNull
  public final ImageView thumbnail3;

  @NonNull
  public final ImageView thumbnail4;

  /**
   * A FrameLayout, so the clickable area and the icon inside it are separate views, with the icon
   * bound below as actionIcon.
   */
  @NonNull
  public final FrameLayout actionButton;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LoadingView loading;

  private RecommendAdFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView thumbnailImage, @NonNull ImageView thumbnail1,
      @NonNull ImageView thumbnail2, @NonNull ImageView thumbnail3, @NonNull ImageView thumbnail4,
      @NonNull FrameLayout actionButton, @NonNull ImageView actionIcon, @NonNull ImageView close,
      @NonNull LoadingView loading) {
    this.rootView = rootView;
    this.thumbnailImage = thumbnailImage;
    this.thumbnail1 = thumbnail1;
    this.thumbnail2 = thumbnail2;
    this.thumbnail3 = thumbnail3;
    this.thumbnail4 = thumbnail4;
    this.actionButton = actionButton;
    this.actionIcon = actionIcon;
    this.close = close;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendAdFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because inflation does not attach, a true attachToParent relies on the manual addView below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recommend_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendAdFragmentBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // The first null lookup breaks out with id set to that view's id. For example, with
    // action_icon absent, the message names "<package>:id/action_icon", and close and loading are
    // not searched.
    missingId: {
      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.thumbnail1;
      ImageView thumbnail1 = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail1 == null) {
        break missingId;
      }

      id = R.id.thumbnail2;
      ImageView thumbnail2 = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail2 == null) {
        break missingId;
      }

      id = R.id.thumbnail3;
      ImageView thumbnail3 = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail3 == null) {
        break missingId;
      }

      id = R.id.thumbnail4;
      ImageView thumbnail4 = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail4 == null) {
        break missingId;
      }

      id = R.id.action_button;
      // A view under action_button that is not a FrameLayout throws ClassCastException here
      // instead of the missing-view message.
      FrameLayout actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_icon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.loading;
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // All nine children were found by this point, and the root is cast and must be a
      // ConstraintLayout.
      return new RecommendAdFragmentBinding((ConstraintLayout) rootView, thumbnailImage,
          thumbnail1, thumbnail2, thumbnail3, thumbnail4, actionButton, actionIcon, close, loading);
    }
    // Turns the numeric id of the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
