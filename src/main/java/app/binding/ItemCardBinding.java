/*
 * Keeps typed references to the children of a ConstraintLayout-rooted item layout, built either by
 * inflating that layout and binding it or by binding an existing root. bind checks eight children
 * by id and throws NullPointerException at the first absent one, so a constructed binding never
 * has a null field. The root is used twice: it is stored as the private root returned by getRoot
 * and is also exposed publicly as containerLayout, and both point at the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarImage;

  @NonNull
  public final ImageView bottomImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ImageView topImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageView iconImage;

  /**
   * The parameter order differs from the field order, with the two text views last; bind passes
   * its arguments in this constructor order, so any reorder here must be matched there.
   */
  private ItemCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView avatarImage, @NonNull ImageView bottomImage,
      @NonNull ImageView actionImage, @NonNull ConstraintLayout containerLayout,
      @NonNull ImageView topImage, @NonNull LinearLayout infoLayout, @NonNull ImageView iconImage,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.bottomImage = bottomImage;
    this.titleText = titleText;
    this.actionImage = actionImage;
    this.containerLayout = containerLayout;
    this.subtitleText = subtitleText;
    this.topImage = topImage;
    this.infoLayout = infoLayout;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false yields the item root itself; attachToParent then decides
    // separately whether that root is added to parent before binding.
    View root = inflater.inflate(2131558768, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = 2131362042;
      SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131362043;
      ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage == null) {
        break missingId;
      }

      id = 2131362044;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      // The root needs no lookup and cannot be absent, so it is cast directly; a root of another
      // class throws ClassCastException here, after three lookups and before the remaining five
      // run.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = 2131362775;
      ImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = 2131362823;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = 2131363213;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131364054;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364056;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // containerLayout is passed both as the private root and as the public containerLayout
      // field.
      return new ItemCardBinding(containerLayout, avatarImage, bottomImage, actionImage,
          containerLayout, topImage, infoLayout, iconImage, titleText, subtitleText);
    }
    // id holds whichever lookup failed; for example, if both the avatar view and the title view
    // are absent, the avatar id is reported because its check runs first and the title lookup
    // never happens.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
