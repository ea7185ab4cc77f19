/*
 * Holds typed references to the four children of the item_pack_detail_sticker2 layout: avatar and
 * stickerMaskAnimation, both SimpleDraweeView, an ImageView and a mask TextView. bind finds them
 * under the given root in declaration order and returns a binding only when all four are present.
 * Otherwise it reports the first missing id through a NullPointerException. The fields are final
 * and set once, so they keep pointing at the views of the tree passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.item_pack_detail_sticker2: a FrameLayout root and 4 required child views, looked
 * up by id.
 */
public final class FrameImageDraweeTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final ImageView packDetailStickerImageCollection;

  @NonNull
  public final SimpleDraweeView stickerMaskAnimation;

  @NonNull
  public final TextView stickerMaskText;

  private FrameImageDraweeTextBinding(@NonNull FrameLayout rootView,
      @NonNull SimpleDraweeView avatar, @NonNull ImageView packDetailStickerImageCollection,
      @NonNull SimpleDraweeView stickerMaskAnimation, @NonNull TextView stickerMaskText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.packDetailStickerImageCollection = packDetailStickerImageCollection;
    this.stickerMaskAnimation = stickerMaskAnimation;
    this.stickerMaskText = stickerMaskText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameImageDraweeTextBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // The two SimpleDraweeView lookups use different ids, avatar and sticker_mask_animation, so
    // the same class can appear twice without clashing. If the first missing view is
    // sticker_mask_text, id holds R.id.sticker_mask_text when the break reaches the throw.
    missingId: {
      id = R.id.avatar;
      SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.pack_detail_sticker_image_collection;
      ImageView packDetailStickerImageCollection = ViewBindings.findChildViewById(rootView, id);
      if (packDetailStickerImageCollection == null) {
        break missingId;
      }

      id = R.id.sticker_mask_animation;
      SimpleDraweeView stickerMaskAnimation = ViewBindings.findChildViewById(rootView, id);
      if (stickerMaskAnimation == null) {
        break missingId;
      }

      id = R.id.sticker_mask_text;
      TextView stickerMaskText = ViewBindings.findChildViewById(rootView, id);
      if (stickerMaskText == null) {
        break missingId;
      }

      return new FrameImageDraweeTextBinding((FrameLayout) rootView, avatar,
          packDetailStickerImageCollection, stickerMaskAnimation, stickerMaskText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
