/*
 * Gives typed access to the child views of one screen layout whose root is a FrameLayout, so
 * callers skip repeated findViewById calls. A caller either uses an inflate overload, which
 * inflates the layout resource and hands the root to bind, or calls bind on a root inflated
 * elsewhere. bind looks up every required child and calls the private constructor only once all of
 * them are present; the constructor stores each view in a public final field. A missing child ends
 * construction with an exception naming that child's resource, so a returned binding never holds a
 * null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.bratelio.avatar.ui.editor.widget.CanvasView;

/**
 * Instances come only from bind, because the constructor is private; the references never change
 * afterwards, so one binding can be kept for as long as its view tree is in use.
 */
public final class AvatarEditorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which meets the ViewBinding contract with the
   * narrower FrameLayout return type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameStart;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final CanvasView canvasView;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final FrameLayout frameLeft;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final FrameLayout frameRight;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final FrameLayout frameOverlay;

  @NonNull
  public final FrameLayout frameContent;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final LottieAnimationView animationPrimary;

  @NonNull
  public final LottieAnimationView animationSecondary;

  @NonNull
  public final FrameLayout frameEnd;

  @NonNull
  public final ConstraintLayout layoutConstraint;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView adPlaceholder;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final ImageView doneBadgeView;

  @NonNull
  public final TextView randomCounter;

  /**
   * Declared as plain View, so any view class at this id is accepted; a caller that needs a
   * subtype must cast it.
   */
  @NonNull
  public final View loadingView;

  @NonNull
  public final FrameLayout showcase;

  /**
   * Stores each argument as given and checks nothing itself; it relies on bind, its only caller
   * here, having already rejected every missing view.
   */
  private AvatarEditorBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameStart,
      @NonNull FrameLayout frameTop, @NonNull ImageView avatarImage,
      @NonNull CanvasView canvasView, @NonNull TextView captionText,
      @NonNull FrameLayout frameLeft, @NonNull AVLoadingIndicatorView loadingIndicator,
      @NonNull FrameLayout frameRight, @NonNull FrameLayout frameBottom,
      @NonNull ImageView imageBadge, @NonNull FrameLayout frameOverlay,
      @NonNull FrameLayout frameContent, @NonNull ImageView imageIcon,
      @NonNull TextView labelText, @NonNull LottieAnimationView animationPrimary,
      @NonNull LottieAnimationView animationSecondary, @NonNull FrameLayout frameEnd,
      @NonNull ConstraintLayout layoutConstraint, @NonNull ImageView imageBackground,
      @NonNull View dividerView, @NonNull TextView titleText, @NonNull ImageView adPlaceholder, @NonNull FrameLayout overlay, @NonNull TextView doneButton, @NonNull ImageView doneBadgeView, @NonNull TextView randomCounter, @NonNull View loadingView, @NonNull FrameLayout showcase) {
    this.rootView = rootView;
    this.frameStart = frameStart;
    this.frameTop = frameTop;
    this.avatarImage = avatarImage;
    this.canvasView = canvasView;
    this.captionText = captionText;
    this.frameLeft = frameLeft;
    this.loadingIndicator = loadingIndicator;
    this.frameRight = frameRight;
    this.frameBottom = frameBottom;
    this.imageBadge = imageBadge;
    this.frameOverlay = frameOverlay;
    this.frameContent = frameContent;
    this.imageIcon = imageIcon;
    this.labelText = labelText;
    this.animationPrimary = animationPrimary;
    this.animationSecondary = animationSecondary;
    this.frameEnd = frameEnd;
    this.layoutConstraint = layoutConstraint;
    this.imageBackground = imageBackground;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.adPlaceholder = adPlaceholder;
    this.overlay = overlay;
    this.doneButton = doneButton;
    this.doneBadgeView = doneBadgeView;
    this.randomCounter = randomCounter;
    this.loadingView = loadingView;
    this.showcase = showcase;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes get no parent to build layout params from, and
   * the root is attached nowhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static AvatarEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent still supplies the root's
    // layout params, and inflate returns the inflated view rather than the parent. Attachment is
    // left to the explicit addView below.
    View root = inflater.inflate(2131558438, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    // Attachment comes before bind, so if bind then throws, the inflated root stays attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a FrameLayout; it is cast only after every child is found, so any other root
   * class fails there with ClassCastException.
   */
  @NonNull
  public static AvatarEditorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup leaves the block with one break to the error path below. Falling off the
    // end of the block cannot happen, because its last statement returns.
    missingId: {
      // id is set before each lookup and not touched after a failure, so at the break it holds
      // exactly the id that was not found. For example, if frameStart and frameTop are found but
      // avatarImage is not, the checks stop at the third lookup and the message names the avatar
      // image's resource, not a later one.
      id = 2131361918;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // id. Its generic result is cast to the declared local type on assignment, so a view of the
      // wrong class throws ClassCastException rather than giving null.
      FrameLayout frameStart = ViewBindings.findChildViewById(rootView, id);
      if (frameStart == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = 2131362054;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131362145;
      CanvasView canvasView = ViewBindings.findChildViewById(rootView, id);
      if (canvasView == null) {
        break missingId;
      }

      id = 2131362362;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = 2131362364;
      FrameLayout frameLeft = ViewBindings.findChildViewById(rootView, id);
      if (frameLeft == null) {
        break missingId;
      }

      id = 2131362837;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = 2131363285;
      FrameLayout frameRight = ViewBindings.findChildViewById(rootView, id);
      if (frameRight == null) {
        break missingId;
      }

      id = 2131363330;
      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = 2131363331;
      ImageView imageBadge = ViewBindings.findChildViewById(rootView, id);
      if (imageBadge == null) {
        break missingId;
      }

      id = 2131363332;
      FrameLayout frameOverlay = ViewBindings.findChildViewById(rootView, id);
      if (frameOverlay == null) {
        break missingId;
      }

      id = 2131363438;
      FrameLayout frameContent = ViewBindings.findChildViewById(rootView, id);
      if (frameContent == null) {
        break missingId;
      }

      id = 2131363439;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = 2131363440;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131363441;
      LottieAnimationView animationPrimary = ViewBindings.findChildViewById(rootView, id);
      if (animationPrimary == null) {
        break missingId;
      }

      id = 2131363446;
      LottieAnimationView animationSecondary = ViewBindings.findChildViewById(rootView, id);
      if (animationSecondary == null) {
        break missingId;
      }

      id = 2131363498;
      FrameLayout frameEnd = ViewBindings.findChildViewById(rootView, id);
      if (frameEnd == null) {
        break missingId;
      }

      id = 2131363633;
      ConstraintLayout layoutConstraint = ViewBindings.findChildViewById(rootView, id);
      if (layoutConstraint == null) {
        break missingId;
      }

      id = 2131363634;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = 2131363635;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131363999;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // R is not imported, so it resolves to the class in app.binding. Both these ids and the
      // literal ones are plain ints and go through the same lookup and null check.
      id = R.id.ad_placeholder;
      ImageView adPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (adPlaceholder == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.done_button;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.done_badge_view;
      ImageView doneBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (doneBadgeView == null) {
        break missingId;
      }

      id = R.id.random_counter;
      TextView randomCounter = ViewBindings.findChildViewById(rootView, id);
      if (randomCounter == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.showcase;
      FrameLayout showcase = ViewBindings.findChildViewById(rootView, id);
      if (showcase == null) {
        break missingId;
      }

      // Runs only after every lookup has succeeded. The argument order must match the
      // constructor's parameters exactly: neighbours such as frameStart and frameTop share a type,
      // so a swap would compile and store the wrong views.
      return new AvatarEditorBinding((FrameLayout) rootView, frameStart, frameTop, avatarImage,
          canvasView, captionText, frameLeft, loadingIndicator, frameRight, frameBottom,
          imageBadge, frameOverlay, frameContent, imageIcon, labelText, animationPrimary,
          animationSecondary, frameEnd, layoutConstraint, imageBackground, dividerView, titleText, adPlaceholder, overlay, doneButton, doneBadgeView, randomCounter, loadingView, showcase);
    }
    // getResourceName turns the int id into its package:type/entry name for the message. If the id
    // is not in the resources, it throws Resources.NotFoundException instead of the exception
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of bind and inflate therefore get either a fully populated binding or an exception,
    // never a partial object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
