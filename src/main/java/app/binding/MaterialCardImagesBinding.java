/*
 * Wraps an image grid cell whose ConstraintLayout root holds a MaterialCardView, an inner
 * CardView, a frame, two images, an overlay view and two images named multiBox and multiNum.
 * inflate builds the tree from a fixed layout resource and calls bind. bind looks up the eight
 * children in order and throws a NullPointerException naming the first one missing. Otherwise it
 * stores each reference in a final field, and the root stays reachable only through getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MaterialCardImagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CardView innerCard;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageSecond;

  /**
   * Typed as plain View, so any view class at that ID satisfies the lookup.
   */
  @NonNull
  public final View cantSelect;

  @NonNull
  public final ImageView multiBox;

  @NonNull
  public final ImageView multiNum;

  private MaterialCardImagesBinding(@NonNull ConstraintLayout root, @NonNull MaterialCardView card,
      @NonNull CardView innerCard, @NonNull FrameLayout frame, @NonNull ImageView image,
      @NonNull ImageView imageSecond, @NonNull View cantSelect, @NonNull ImageView multiBox, @NonNull ImageView multiNum) {
    this.root = root;
    this.card = card;
    this.innerCard = innerCard;
    this.frame = frame;
    this.image = image;
    this.imageSecond = imageSecond;
    this.cantSelect = cantSelect;
    this.multiBox = multiBox;
    this.multiNum = multiNum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MaterialCardImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation. It is added below only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(2131558754, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialCardImagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362055;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // MaterialCardView extends CardView, so a MaterialCardView at this ID would also pass this
      // assignment.
      id = 2131362144;
      CardView innerCard = ViewBindings.findChildViewById(rootView, id);
      if (innerCard == null) {
        break missingId;
      }

      id = 2131363166;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131363168;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363376;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      // The last three IDs come from named R.id constants. If any of them is missing, id still
      // holds it when control reaches the error path.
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

      // A root that is not a ConstraintLayout throws ClassCastException at this cast, only after
      // all eight children were found.
      return new MaterialCardImagesBinding((ConstraintLayout) rootView, card, innerCard, frame,
          image, imageSecond, cantSelect, multiBox, multiNum);
    }
    // Runs only after a break. The message names the last ID that was tried, which is the first
    // one missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
