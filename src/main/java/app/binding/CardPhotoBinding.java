/*
 * Wraps an inflated card_photo layout: a FrameLayout root with a SimpleDraweeView photo and a
 * TextView title, both required. bind looks them up by id and returns the binding, or throws
 * naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.card_photo: a FrameLayout root and 2 required child views, looked up by id.
 */
public final class CardPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView photo;

  @NonNull
  public final TextView title;

  private CardPhotoBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView photo,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.photo = photo;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPhotoBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // photo is sought before title, so with both absent the message names photo. id keeps the last
    // id tried when the block is left.
    missingId: {
      id = R.id.photo;
      SimpleDraweeView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CardPhotoBinding((FrameLayout) rootView, photo, title);
    }
    // The message joins a fixed prefix with the id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
