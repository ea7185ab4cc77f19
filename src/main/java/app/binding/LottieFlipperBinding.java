/*
 * Holds typed references to the eight child views of the lottie_flipper layout, found once by id.
 * inflate creates the layout, optionally attaches it, then calls bind. bind looks up the ids one
 * by one and either returns a full binding or throws, naming the first missing id. Some field
 * names differ from their ids: flipper comes from text_flipper and closeIcon from tv_close.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bratelio.sticker.R;

/** View Binding wrapper for lottie_flipper. */
public final class LottieFlipperBinding implements ViewBinding {

  /**
   * The root view, cast from whatever view bind receives, so the layout's root must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ViewFlipper flipper;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final ImageView youMayLikeEmojiIcon;

  @NonNull
  public final LottieAnimationView loveMotionIcon;

  private LottieFlipperBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull ImageView image,
      @NonNull LinearLayout layout, @NonNull ViewFlipper flipper, @NonNull ImageView closeIcon, @NonNull ImageView searchIcon, @NonNull ImageView youMayLikeEmojiIcon, @NonNull LottieAnimationView loveMotionIcon) {
    this.rootView = rootView;
    this.animation = animation;
    this.image = image;
    this.layout = layout;
    this.flipper = flipper;
    this.closeIcon = closeIcon;
    this.searchIcon = searchIcon;
    this.youMayLikeEmojiIcon = youMayLikeEmojiIcon;
    this.loveMotionIcon = loveMotionIcon;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieFlipperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, because passing true would make inflate return the parent
    // instead of the new root; attaching happens afterwards by hand. attachToParent true therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.lottie_flipper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieFlipperBinding bind(@NonNull View view) {
    int id;
    // id is set before each lookup, so a break out of this labeled block leaves it pointing at the
    // first view that was not found, and the code below reports it.
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(view, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(view, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(view, id);
      if (layout == null) {
        break missingId;
      }

      // The layout id is text_flipper even though the field is named flipper; renaming one without
      // the other breaks the lookup.
      id = R.id.text_flipper;
      ViewFlipper flipper = ViewBindings.findChildViewById(view, id);
      if (flipper == null) {
        break missingId;
      }

      // Bound from tv_close, not from an id matching the field name closeIcon.
      id = R.id.tv_close;
      ImageView closeIcon = ViewBindings.findChildViewById(view, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(view, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.you_may_like_emoji_icon;
      ImageView youMayLikeEmojiIcon = ViewBindings.findChildViewById(view, id);
      if (youMayLikeEmojiIcon == null) {
        break missingId;
      }

      id = R.id.love_motion_icon;
      LottieAnimationView loveMotionIcon = ViewBindings.findChildViewById(view, id);
      if (loveMotionIcon == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; removing any of these views from the layout
      // makes bind throw instead of returning.
      return new LottieFlipperBinding((ConstraintLayout) view, animation, image, layout, flipper,
          closeIcon, searchIcon, youMayLikeEmojiIcon, loveMotionIcon);
    }
    String missingId = view.getResources().getResourceName(id);
    // Resolves the numeric id to a full resource name so the message names the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
