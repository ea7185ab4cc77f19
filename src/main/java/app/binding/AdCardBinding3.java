/*
 * Wraps a card layout whose root is a RectFrameLayout and keeps typed references to its eight
 * required children, so callers reach them without repeated lookups. A caller either calls
 * inflate, which creates the layout and passes the new root to bind, or passes an already inflated
 * root straight to bind. bind resolves every child before it calls the constructor, so any binding
 * that exists has all fields set. An absent child raises NullPointerException naming the resource,
 * and a root of another class raises ClassCastException at the cast.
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
import com.google.android.material.card.MaterialCardView;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

public final class AdCardBinding3 implements ViewBinding {
  @NonNull
  private final RectFrameLayout rootView;

  @NonNull
  public final SimpleDraweeView coverImage;

  @NonNull
  public final SimpleDraweeView photoImage;

  @NonNull
  public final FrameLayout mediaFrame;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final View cantSelect;

  @NonNull
  public final ImageView multiBox;

  @NonNull
  public final ImageView multiNum;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private AdCardBinding3(@NonNull RectFrameLayout rootView, @NonNull SimpleDraweeView coverImage,
      @NonNull SimpleDraweeView photoImage, @NonNull FrameLayout mediaFrame,
      @NonNull MaterialCardView cardView, @NonNull ImageView iconImage, @NonNull View cantSelect, @NonNull ImageView multiBox, @NonNull ImageView multiNum) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.photoImage = photoImage;
    this.mediaFrame = mediaFrame;
    this.cardView = cardView;
    this.iconImage = iconImage;
    this.cantSelect = cantSelect;
    this.multiBox = multiBox;
    this.multiNum = multiNum;
  }

  @Override
  @NonNull
  public RectFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCardBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than parent, while parent still
    // supplies layout parameters; attaching is done by hand below, so bind always receives the
    // card root.
    View root = inflater.inflate(2131559016, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdCardBinding3 bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first one missing is reported by its id.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call; id still holds the
    // value assigned just before that lookup, and that is what the code after the block reports.
    missingId: {
      id = 2131362055;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131362144;
      SimpleDraweeView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131363166;
      FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFrame == null) {
        break missingId;
      }

      id = 2131363168;
      SimpleDraweeView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = 2131363376;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.cant_select;
      View cantSelect = ViewBindings.findChildViewById(rootView, id);
      if (cantSelect == null) {
        break missingId;
      }

      id = R.id.multi_box;
      ImageView multiBox = ViewBindings.findChildViewById(rootView, id);
      if (multiBox == null) {
        break missingId;
      }

      id = R.id.multi_num;
      ImageView multiNum = ViewBindings.findChildViewById(rootView, id);
      if (multiNum == null) {
        break missingId;
      }

      return new AdCardBinding3((RectFrameLayout) rootView, coverImage, photoImage, mediaFrame,
          cardView, iconImage, cantSelect, multiBox, multiNum);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name so
    // that the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
