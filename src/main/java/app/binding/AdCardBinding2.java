/*
 * Wraps an inflated layout with a FrameLayout root and holds typed references to four child views,
 * found once at bind time. inflate builds the view tree and passes it to bind. bind looks up each
 * child by id in a fixed order and either returns a binding or throws, naming the first view it
 * could not find.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

public final class AdCardBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RectFrameLayout adCard;

  @NonNull
  public final ImageView ggTip;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SimpleDraweeView photoView;

  private AdCardBinding2(@NonNull FrameLayout rootView, @NonNull RectFrameLayout adCard,
      @NonNull ImageView ggTip, @NonNull ImageView imageView,
      @NonNull SimpleDraweeView photoView) {
    this.rootView = rootView;
    this.adCard = adCard;
    this.ggTip = ggTip;
    this.imageView = imageView;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCardBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // and still return the layout's own root. Attaching is done separately, so bind always gets
    // that root and never the parent.
    View root = inflater.inflate(2131558767, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdCardBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = 2131362253;
      // The lookup's return type is inferred from this assignment. A view with this id but of
      // another class fails here with ClassCastException, not with the missing-view error.
      RectFrameLayout adCard = ViewBindings.findChildViewById(rootView, id);
      if (adCard == null) {
        break missingId;
      }

      id = 2131362839;
      ImageView ggTip = ViewBindings.findChildViewById(rootView, id);
      if (ggTip == null) {
        break missingId;
      }

      id = 2131363134;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363376;
      SimpleDraweeView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a FrameLayout
      // throws ClassCastException only then.
      return new AdCardBinding2((FrameLayout) rootView, adCard, ggTip, imageView, photoView);
    }
    // For example, if adCard is found but ggTip is not, id still holds 2131362839 at the break,
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
