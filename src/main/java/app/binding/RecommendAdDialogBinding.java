/*
 * Wraps an inflated recommend_ad_dialog layout and exposes its eleven required children: a
 * background, a preview frame, five thumbnail images, an action button, an ad container frame, a
 * close image and a loading view. inflate turns the layout into a view tree and passes it to bind.
 * bind looks up every id in field order and throws for the first one it cannot find, so a binding
 * exists only when all eleven are present. getRoot returns the ConstraintLayout root.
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
 * Binds R.layout.recommend_ad_dialog: a ConstraintLayout root and 11 required child views, looked
 * up by id.
 */
public final class RecommendAdDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final FrameLayout preview;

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

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final FrameLayout cdbAdContainer;

  @NonNull
  public final ImageView close;

  /**
   * A LoadingView from the uikit library, not a platform widget, so the layout must declare that
   * exact class under R.id.loading.
   */
  @NonNull
  public final LoadingView loading;

  private RecommendAdDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull FrameLayout preview, @NonNull ImageView thumbnailImage,
      @NonNull ImageView thumbnail1, @NonNull ImageView thumbnail2, @NonNull ImageView thumbnail3,
      @NonNull ImageView thumbnail4, @NonNull ImageView actionButton,
      @NonNull FrameLayout cdbAdContainer, @NonNull ImageView close, @NonNull LoadingView loading) {
    this.rootView = rootView;
    this.bg = bg;
    this.preview = preview;
    this.thumbnailImage = thumbnailImage;
    this.thumbnail1 = thumbnail1;
    this.thumbnail2 = thumbnail2;
    this.thumbnail3 = thumbnail3;
    this.thumbnail4 = thumbnail4;
    this.actionButton = actionButton;
    this.cdbAdContainer = cdbAdContainer;
    this.close = close;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendAdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides LayoutParams while inflating, and attaching is done after, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.recommend_ad_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendAdDialogBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Eleven lookups run in order, and any null breaks out with id still holding that lookup's id.
    // For example, if thumbnail3 is missing, the exception names "<package>:id/thumbnail3", and
    // thumbnail4 through loading are never searched.
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.preview;
      FrameLayout preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // thumbnail1 to thumbnail4 each have their own id and are checked separately, so a layout
      // missing any one of them fails the whole bind.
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
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.cdb_ad_container;
      FrameLayout cdbAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (cdbAdContainer == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.loading;
      // The generic lookup casts on assignment, so a view with this id that is not a LoadingView
      // throws ClassCastException rather than the missing-view message.
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded, and the root must be a ConstraintLayout
      // for this cast to pass.
      return new RecommendAdDialogBinding((ConstraintLayout) rootView, bg, preview, thumbnailImage,
          thumbnail1, thumbnail2, thumbnail3, thumbnail4, actionButton, cdbAdContainer, close,
          loading);
    }
    // getResourceName gives the "package:type/entry" form of the missing id, which is appended to
    // the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
