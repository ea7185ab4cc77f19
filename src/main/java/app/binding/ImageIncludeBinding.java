/*
 * Binds the image_include layout: an ImageView, a FrameLayout container and three included
 * sub-layouts, each wrapped in its own binding class. bind finds the plain children first. For
 * each include it then finds the include's root by id and immediately passes it to that include's
 * bind, so each nested binding is fully checked before the next include is looked up. The result
 * is one tree of bindings over the same inflated views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.image_include: a FrameLayout root and 5 required child views, looked up by id.
 */
public final class ImageIncludeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LoadStateFooterBinding first;

  @NonNull
  public final FrameBinding second;

  @NonNull
  public final FrameRootBinding third;

  private ImageIncludeBinding(@NonNull FrameLayout rootView, @NonNull ImageView image,
      @NonNull FrameLayout container, @NonNull LoadStateFooterBinding first,
      @NonNull FrameBinding second, @NonNull FrameRootBinding third) {
    this.rootView = rootView;
    this.image = image;
    this.container = container;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageIncludeBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.first;
      // The include root is taken as plain View; its children are checked by the nested bind. A
      // missing include id breaks to the throw below. A missing view inside the include, such as
      // retry_button under first, instead throws from LoadStateFooterBinding.bind with that inner
      // id.
      View firstView = ViewBindings.findChildViewById(rootView, id);
      if (firstView == null) {
        break missingId;
      }
      // LoadStateFooterBinding.bind casts its root to FrameLayout, so the view with id first must
      // be a FrameLayout or this line throws ClassCastException.
      LoadStateFooterBinding first = LoadStateFooterBinding.bind(firstView);

      id = R.id.second;
      View secondView = ViewBindings.findChildViewById(rootView, id);
      if (secondView == null) {
        break missingId;
      }
      FrameBinding second = FrameBinding.bind(secondView);

      id = R.id.third;
      View thirdView = ViewBindings.findChildViewById(rootView, id);
      if (thirdView == null) {
        break missingId;
      }
      FrameRootBinding third = FrameRootBinding.bind(thirdView);

      return new ImageIncludeBinding((FrameLayout) rootView, image, container, first, second,
          third);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
