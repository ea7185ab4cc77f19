/*
 * Gives typed access to the four required child views of the card_sticker layout under a
 * FrameLayout root. inflate builds the view tree and hands it to bind. bind finds each child by id
 * in a fixed order and either returns a binding holding all of them or throws, naming the first id
 * it failed to find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.card_sticker: a FrameLayout root and 4 required child views, looked up by id.
 */
public final class CardImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView camera;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final ImageView imageView;

  private CardImageBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView camera, @NonNull ImageView preview, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.camera = camera;
    this.preview = preview;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching still lets it supply layout params, and attaching is
    // done by hand below. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.card_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardImageBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each failed lookup breaks out of this block with id still set to the view just sought. The
    // order card_view, camera, preview, image_view therefore decides which name is reported when
    // several are missing.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.camera;
      ImageView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast runs only once all four children are found, and throws ClassCastException if the
      // root is not a FrameLayout.
      return new CardImageBinding((FrameLayout) rootView, cardView, camera, preview, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
