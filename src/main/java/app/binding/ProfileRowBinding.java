/*
 * Binds a row layout rooted in a ConstraintLayout with text views, images, linear containers, a
 * SimpleDraweeView banner and smaller labels and icons. No inflate method is offered, so bind must
 * receive a root inflated elsewhere. bind searches for each required child in order, stopping at
 * the first missing one with an exception that names its resource. Only when every child is found
 * does the private constructor store them all in public final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Created only by bind; its references are fixed once built, so holding one binding per row view
 * keeps access to that view's children.
 */
public final class ProfileRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final ImageView imageAvatar;

  /**
   * imageArrow and imageStatus are typed AppCompatImageView, so the views at those ids must be
   * that class or a subclass; a plain ImageView there throws ClassCastException during bind.
   */
  @NonNull
  public final AppCompatImageView imageArrow;

  @NonNull
  public final LinearLayout layoutStart;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final AppCompatImageView imageStatus;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final LinearLayout layoutEnd;

  /**
   * Typed SimpleDraweeView, so the view at this id must be that class or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final SimpleDraweeView imageBanner;

  @NonNull
  public final TextView newLabel;

  @NonNull
  public final ImageView addButtonOnList;

  @NonNull
  public final TextView textStickerCount;

  @NonNull
  public final ImageView medal;

  /**
   * Plain assignments with no checks; non-null values are guaranteed only because bind checks each
   * lookup first.
   */
  private ProfileRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageBadge,
      @NonNull View dividerView, @NonNull TextView textName, @NonNull TextView textSubtitle,
      @NonNull ImageView imageAvatar, @NonNull AppCompatImageView imageArrow,
      @NonNull LinearLayout layoutStart, @NonNull LinearLayout layoutFooter,
      @NonNull AppCompatImageView imageStatus, @NonNull TextView textOne,
      @NonNull TextView textTwo, @NonNull TextView textThree, @NonNull TextView textFour,
      @NonNull LinearLayout layoutEnd, @NonNull SimpleDraweeView imageBanner, @NonNull TextView newLabel, @NonNull ImageView addButtonOnList, @NonNull TextView textStickerCount, @NonNull ImageView medal) {
    this.rootView = rootView;
    this.imageBadge = imageBadge;
    this.dividerView = dividerView;
    this.textName = textName;
    this.textSubtitle = textSubtitle;
    this.imageAvatar = imageAvatar;
    this.imageArrow = imageArrow;
    this.layoutStart = layoutStart;
    this.layoutFooter = layoutFooter;
    this.imageStatus = imageStatus;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.layoutEnd = layoutEnd;
    this.imageBanner = imageBanner;
    this.newLabel = newLabel;
    this.addButtonOnList = addButtonOnList;
    this.textStickerCount = textStickerCount;
    this.medal = medal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout, because the cast is applied in the final constructor call
   * after all lookups pass.
   */
  @NonNull
  public static ProfileRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // id is set before every lookup; if imageBadge is missing, the error path reports
      // imageBadge's resource at once and skips the remaining lookups.
      id = 2131361941;
      ImageView imageBadge = ViewBindings.findChildViewById(rootView, id);
      if (imageBadge == null) {
        break missingId;
      }

      id = 2131362072;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131362367;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = 2131362376;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = 2131362462;
      ImageView imageAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = 2131363093;
      AppCompatImageView imageArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageArrow == null) {
        break missingId;
      }

      id = 2131363227;
      LinearLayout layoutStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutStart == null) {
        break missingId;
      }

      id = 2131363267;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = 2131363475;
      AppCompatImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      id = 2131363614;
      TextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = 2131363730;
      TextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = 2131363749;
      TextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      id = 2131363750;
      TextView textFour = ViewBindings.findChildViewById(rootView, id);
      if (textFour == null) {
        break missingId;
      }

      id = 2131363751;
      LinearLayout layoutEnd = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnd == null) {
        break missingId;
      }

      id = 2131364072;
      SimpleDraweeView imageBanner = ViewBindings.findChildViewById(rootView, id);
      if (imageBanner == null) {
        break missingId;
      }

      // R is not imported and resolves within app.binding; these ids use the same lookup and null
      // check as the numeric ones.
      id = R.id.new_label;
      TextView newLabel = ViewBindings.findChildViewById(rootView, id);
      if (newLabel == null) {
        break missingId;
      }

      id = R.id.add_button_on_list;
      ImageView addButtonOnList = ViewBindings.findChildViewById(rootView, id);
      if (addButtonOnList == null) {
        break missingId;
      }

      id = R.id.text_sticker_count;
      TextView textStickerCount = ViewBindings.findChildViewById(rootView, id);
      if (textStickerCount == null) {
        break missingId;
      }

      id = R.id.medal;
      ImageView medal = ViewBindings.findChildViewById(rootView, id);
      if (medal == null) {
        break missingId;
      }

      // Many arguments share a type (textOne to textFour, the three LinearLayouts, several
      // ImageViews), so their order must match the constructor or the wrong views are stored
      // without a compile error.
      return new ProfileRowBinding((ConstraintLayout) rootView, imageBadge, dividerView,
          textName, textSubtitle, imageAvatar, imageArrow, layoutStart, layoutFooter, imageStatus,
          textOne, textTwo, textThree, textFour, layoutEnd, imageBanner, newLabel, addButtonOnList, textStickerCount, medal);
    }
    // getResourceName needs id to be a known resource; otherwise it throws
    // Resources.NotFoundException rather than letting the NullPointerException be thrown.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get either a complete binding or this exception, never a binding with a missing
    // child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
