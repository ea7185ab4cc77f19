package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.sticker_select_button: a FrameLayout root and 1 required child view, looked up by
 * id.
 */
public final class StickerSelectButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout previewArea;

  private StickerSelectButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout previewArea) {
    this.rootView = rootView;
    this.previewArea = previewArea;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerSelectButtonBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.preview_area;
      FrameLayout previewArea = ViewBindings.findChildViewById(rootView, id);
      if (previewArea == null) {
        break missingId;
      }

      return new StickerSelectButtonBinding((FrameLayout) rootView, previewArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
