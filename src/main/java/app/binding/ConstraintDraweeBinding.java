/*
 * Binds a ConstraintLayout row to eight child views: an image, text views, two SimpleDraweeView
 * images and a divider. inflate builds the tree from a fixed layout resource and passes it to
 * bind. bind fetches every child in a set order and throws a NullPointerException naming the first
 * one that is absent. It keeps the root private behind getRoot and exposes the children as final
 * public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConstraintDraweeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final SimpleDraweeView draweeImage;

  /**
   * Typed as plain View, so the lookup accepts whatever view class sits at that ID.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView textSecond;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final SimpleDraweeView img;

  @NonNull
  public final AppCompatTextView date;

  private ConstraintDraweeBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView image, @NonNull AppCompatTextView text,
      @NonNull SimpleDraweeView draweeImage, @NonNull View divider,
      @NonNull AppCompatTextView textSecond, @NonNull AppCompatTextView title, @NonNull SimpleDraweeView img, @NonNull AppCompatTextView date) {
    this.root = root;
    this.image = image;
    this.text = text;
    this.draweeImage = draweeImage;
    this.divider = divider;
    this.textSecond = textSecond;
    this.title = title;
    this.img = img;
    this.date = date;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConstraintDraweeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout params come from parent, then adds the root only
    // when attachToParent is true. That case needs a non-null parent.
    View root = inflater.inflate(2131558828, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintDraweeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362027;
      // findChildViewById is generic and the cast happens at this assignment. A child with the
      // right ID but the wrong class throws ClassCastException here instead of taking the
      // missing-ID path.
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362302;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // CardLinearBinding binds this same ID as an ImageView. Here the view must be a
      // SimpleDraweeView, or the assignment throws.
      id = 2131362692;
      SimpleDraweeView draweeImage = ViewBindings.findChildViewById(rootView, id);
      if (draweeImage == null) {
        break missingId;
      }

      id = 2131362709;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The same ID backs the text field in CardLinearBinding and in FrameCardBtnBinding.
      id = 2131363976;
      AppCompatTextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      // The last three lookups use named R.id constants instead of numeric literals. The error
      // path is unchanged, since id holds whichever one was tried last.
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.img;
      SimpleDraweeView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      return new ConstraintDraweeBinding((ConstraintLayout) rootView, image, text, draweeImage,
          divider, textSecond, title, img, date);
    }
    // Reached only after a failed lookup. getResourceName turns the numeric id into the resource's
    // full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
