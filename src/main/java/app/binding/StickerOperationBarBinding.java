package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.sticker_operation_bar: a FrameLayout root and 5 required child views, looked up
 * by id.
 */
public final class StickerOperationBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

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

  private StickerOperationBarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView collectionButton, @NonNull ImageView favorButton,
      @NonNull ImageView downloadButton, @NonNull FrameLayout actionContainer,
      @NonNull ImageView actionBadge) {
    this.rootView = rootView;
    this.collectionButton = collectionButton;
    this.favorButton = favorButton;
    this.downloadButton = downloadButton;
    this.actionContainer = actionContainer;
    this.actionBadge = actionBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerOperationBarBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.collection_button;
      ImageView collectionButton = ViewBindings.findChildViewById(rootView, id);
      if (collectionButton == null) {
        break missingId;
      }

      id = R.id.favor_button;
      ImageView favorButton = ViewBindings.findChildViewById(rootView, id);
      if (favorButton == null) {
        break missingId;
      }

      id = R.id.download_button;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.action_container;
      FrameLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.action_badge;
      ImageView actionBadge = ViewBindings.findChildViewById(rootView, id);
      if (actionBadge == null) {
        break missingId;
      }

      return new StickerOperationBarBinding((FrameLayout) rootView, collectionButton, favorButton,
          downloadButton, actionContainer, actionBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
