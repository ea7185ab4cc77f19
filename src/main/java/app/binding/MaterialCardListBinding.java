/*
 * Binds a list row whose root is itself a MaterialCardView. The row holds three text views, two
 * images, a frame and a LinearLayout. inflate builds the tree from a fixed layout resource and
 * calls bind. bind looks up each child in ascending ID order and throws a NullPointerException
 * naming the first one missing. Otherwise it casts the root and fills every final field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MaterialCardListBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView textThird;

  private MaterialCardListBinding(@NonNull MaterialCardView root, @NonNull TextView text,
      @NonNull ImageView image, @NonNull FrameLayout frame, @NonNull ImageView imageSecond,
      @NonNull TextView textSecond, @NonNull LinearLayout layout, @NonNull TextView textThird) {
    this.root = root;
    this.text = text;
    this.image = image;
    this.frame = frame;
    this.imageSecond = imageSecond;
    this.textSecond = textSecond;
    this.layout = layout;
    this.textThird = textThird;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static MaterialCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false, so parent only supplies the layout params. The root is added
    // below only on request, which fails with NullPointerException if parent is null.
    View root = inflater.inflate(2131558827, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialCardListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these lookups decides which ID the error reports. If both the first text view
      // and the trailing LinearLayout are absent, only the first text view's ID is named.
      id = 2131362279;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = 2131362489;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The frame and the two views after it have adjacent IDs but are checked separately. Any one
      // of them missing stops the bind.
      id = 2131363447;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131363448;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = 2131363449;
      TextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      id = 2131364025;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = 2131364133;
      TextView textThird = ViewBindings.findChildViewById(rootView, id);
      if (textThird == null) {
        break missingId;
      }

      // The root is cast, not searched, because findChildViewById looks only at descendants. A
      // root that is not a MaterialCardView throws ClassCastException here.
      return new MaterialCardListBinding((MaterialCardView) rootView, text, image, frame,
          imageSecond, textSecond, layout, textThird);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
