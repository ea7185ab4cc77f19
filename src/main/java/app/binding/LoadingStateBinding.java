/*
 * Binds a LinearLayout-rooted layout that mixes frames, constraint layouts, guidelines, text,
 * image, progress and Lottie animation views, collecting thirty public references into one object.
 * inflate creates the layout and defers to bind. bind resolves twenty-nine children in a fixed
 * sequence and calls the private constructor only when every one is present; otherwise it throws
 * NullPointerException naming the absent resource. One child is handed to SlotMachineBinding.bind,
 * so this binding exposes that nested binding rather than the raw view. The root appears both as
 * the private value behind getRoot and as the public rootLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import android.widget.ImageView;

public final class LoadingStateBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind casts the inflated root to LinearLayout before storing
   * it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * The same object as the private root; bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final FrameLayout loadingFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final AppCompatImageView actionImage;

  @NonNull
  public final AppCompatImageView stateImage;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final Guideline startGuide;

  /**
   * A nested binding built from one child view; that child's own children are reached through it
   * rather than through fields of this class.
   */
  @NonNull
  public final SlotMachineBinding includedBinding;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final TextView actionButton;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView reward;

  @NonNull
  public final ImageView tipsIcon;

  @NonNull
  public final LinearLayout tipsParent;

  /**
   * The arguments are positional and many share a type, such as the TextView and FrameLayout
   * parameters, so a swap in the bind call would still compile but would wire the wrong view to a
   * field; keep the two lists in step.
   */
  private LoadingStateBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull LinearLayout rootLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView labelText,
      @NonNull ConstraintLayout cardLayout, @NonNull FrameLayout loadingFrame,
      @NonNull FrameLayout overlayFrame, @NonNull AppCompatTextView titleText,
      @NonNull ConstraintLayout panelLayout, @NonNull FrameLayout bottomFrame,
      @NonNull LinearLayout actionLayout, @NonNull TextView messageText,
      @NonNull FrameLayout contentFrame, @NonNull ConstraintLayout containerLayout,
      @NonNull TextView actionText, @NonNull ConstraintLayout bottomLayout,
      @NonNull AppCompatImageView actionImage, @NonNull AppCompatImageView stateImage,
      @NonNull FrameLayout topFrame, @NonNull Guideline startGuide,
      @NonNull SlotMachineBinding includedBinding, @NonNull Guideline endGuide, @NonNull TextView actionButton, @NonNull FrameLayout adContainer, @NonNull ImageView closeButton, @NonNull LinearLayout progressLayout, @NonNull TextView progressText, @NonNull TextView reward, @NonNull ImageView tipsIcon, @NonNull LinearLayout tipsParent) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.labelText = labelText;
    this.cardLayout = cardLayout;
    this.loadingFrame = loadingFrame;
    this.overlayFrame = overlayFrame;
    this.titleText = titleText;
    this.panelLayout = panelLayout;
    this.bottomFrame = bottomFrame;
    this.actionLayout = actionLayout;
    this.messageText = messageText;
    this.contentFrame = contentFrame;
    this.containerLayout = containerLayout;
    this.actionText = actionText;
    this.bottomLayout = bottomLayout;
    this.actionImage = actionImage;
    this.stateImage = stateImage;
    this.topFrame = topFrame;
    this.startGuide = startGuide;
    this.includedBinding = includedBinding;
    this.endGuide = endGuide;
    this.actionButton = actionButton;
    this.adContainer = adContainer;
    this.closeButton = closeButton;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.reward = reward;
    this.tipsIcon = tipsIcon;
    this.tipsParent = tipsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the inflated LinearLayout and not parent;
    // attaching, when requested, happens in the next step.
    View root = inflater.inflate(2131558575, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingStateBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first one missing is reported by its id.
    int id;
    // Each check breaks out as soon as its view is absent, so later lookups never run and nothing
    // is built; only a full pass reaches the constructor call.
    missingId: {
      id = 2131361923;
      FrameLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = 2131361957;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131361962;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = 2131362075;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = 2131362194;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131362500;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = 2131362563;
      Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = 2131362564;
      Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = 2131362657;
      AppCompatImageView stateImage = ViewBindings.findChildViewById(rootView, id);
      if (stateImage == null) {
        break missingId;
      }

      id = 2131362846;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = 2131363416;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = 2131363458;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131363506;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here, after thirteen successful lookups.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = 2131363652;
      // Fetched as a plain View because only its presence is checked at this level; its typed
      // children are resolved by the nested bind call below.
      View includedView = ViewBindings.findChildViewById(rootView, id);
      if (includedView == null) {
        break missingId;
      }
      // Any checks on the included view's own children happen inside SlotMachineBinding.bind,
      // outside this block's break path, so they do not update id.
      SlotMachineBinding includedBinding = SlotMachineBinding.bind(includedView);

      id = 2131363676;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131363709;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = 2131363961;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363962;
      AppCompatImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = 2131363969;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131363970;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = 2131364007;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The remaining lookups follow the same find, test and break pattern, with the id taken from
      // a named constant.
      id = R.id.action_button;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.reward;
      TextView reward = ViewBindings.findChildViewById(rootView, id);
      if (reward == null) {
        break missingId;
      }

      id = R.id.tips_icon;
      ImageView tipsIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      // This is the final lookup; once it succeeds every local is non-null and the constructor
      // call below runs.
      id = R.id.tips_parent;
      LinearLayout tipsParent = ViewBindings.findChildViewById(rootView, id);
      if (tipsParent == null) {
        break missingId;
      }

      // rootLayout is supplied twice, once as the private root and once as the public rootLayout
      // field; the other arguments follow the constructor's parameter order, not the lookup order.
      return new LoadingStateBinding(rootLayout, animationView, rootLayout, progressBar,
          labelText, cardLayout, loadingFrame, overlayFrame, titleText, panelLayout, bottomFrame,
          actionLayout, messageText, contentFrame, containerLayout, actionText, bottomLayout,
          actionImage, stateImage, topFrame, startGuide, includedBinding, endGuide, actionButton, adContainer, closeButton, progressLayout, progressText, reward, tipsIcon, tipsParent);
    }
    // Reached only by a break. For instance, if the stateImage view is absent, the eight earlier
    // lookups have succeeded, id holds that view's id, and the message names its resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
