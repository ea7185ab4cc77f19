/*
 * Gives typed references to the views of the free-hand cropping screen: the crop container, a
 * loading overlay, the ad slot with its placeholder and spinner, the AI crop reward row, and the
 * close, next, AI crop, lasso and rectangle buttons. It has no inflate method, so a caller
 * inflates the layout first and passes the root to bind. bind finds each required view in a fixed
 * order and either returns an object with every field set or throws, naming the first id it could
 * not find.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.freehand.FreeHandImageContainer;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.sticker_editor: a ConstraintLayout root and 9 required child views, looked up by
 * id.
 */
public final class FragmentFreeHandCroppingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Must be the app's FreeHandImageContainer; any other view under this id makes bind fail with a
   * ClassCastException.
   */
  @NonNull
  public final FreeHandImageContainer cropView;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView adDefaultView;

  /**
   * Must be the ui kit's LoadingView, not a platform progress bar, for the same reason.
   */
  @NonNull
  public final LoadingView adLoadingView;

  @NonNull
  public final LinearLayout aiCropRewardContainer;

  @NonNull
  public final ImageView aiCropRewardIcon;

  @NonNull
  public final TextView aiCropFreeCount;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView aiCropButton;

  @NonNull
  public final ImageView lassoButton;

  @NonNull
  public final ImageView rectangleButton;

  /**
   * Private and reached only through bind, which hands in views that have already been checked for
   * null.
   */
  private FragmentFreeHandCroppingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FreeHandImageContainer cropView, @NonNull FrameLayout loadingLayout,
      @NonNull FrameLayout adFrame, @NonNull FrameLayout adContainer,
      @NonNull ImageView adDefaultView, @NonNull LoadingView adLoadingView,
      @NonNull LinearLayout aiCropRewardContainer, @NonNull ImageView aiCropRewardIcon,
      @NonNull TextView aiCropFreeCount, @NonNull ImageView closeButton, @NonNull TextView nextButton, @NonNull TextView aiCropButton, @NonNull ImageView lassoButton, @NonNull ImageView rectangleButton) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.loadingLayout = loadingLayout;
    this.adFrame = adFrame;
    this.adContainer = adContainer;
    this.adDefaultView = adDefaultView;
    this.adLoadingView = adLoadingView;
    this.aiCropRewardContainer = aiCropRewardContainer;
    this.aiCropRewardIcon = aiCropRewardIcon;
    this.aiCropFreeCount = aiCropFreeCount;
    this.closeButton = closeButton;
    this.nextButton = nextButton;
    this.aiCropButton = aiCropButton;
    this.lassoButton = lassoButton;
    this.rectangleButton = rectangleButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout whose descendants carry each id below with the declared
   * view type.
   */
  @NonNull
  public static FragmentFreeHandCroppingBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Every failed lookup breaks out of this labelled block with id holding the id it just tried,
    // and the lines after the block build the error from it. A pass with no failure returns from
    // inside.
    missingId: {
      // The search order here sets which view is reported when several are missing. For example,
      // with both the loading overlay and the next button absent, only loading_layout appears in
      // the error.
      id = R.id.crop_view;
      FreeHandImageContainer cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.ad_frame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_default_view;
      ImageView adDefaultView = ViewBindings.findChildViewById(rootView, id);
      if (adDefaultView == null) {
        break missingId;
      }

      id = R.id.ad_loading_view;
      LoadingView adLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (adLoadingView == null) {
        break missingId;
      }

      id = R.id.ai_crop_reward_container;
      LinearLayout aiCropRewardContainer = ViewBindings.findChildViewById(rootView, id);
      if (aiCropRewardContainer == null) {
        break missingId;
      }

      id = R.id.ai_crop_reward_icon;
      ImageView aiCropRewardIcon = ViewBindings.findChildViewById(rootView, id);
      if (aiCropRewardIcon == null) {
        break missingId;
      }

      id = R.id.ai_crop_free_count;
      TextView aiCropFreeCount = ViewBindings.findChildViewById(rootView, id);
      if (aiCropFreeCount == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.ai_crop_button;
      TextView aiCropButton = ViewBindings.findChildViewById(rootView, id);
      if (aiCropButton == null) {
        break missingId;
      }

      id = R.id.lasso_button;
      ImageView lassoButton = ViewBindings.findChildViewById(rootView, id);
      if (lassoButton == null) {
        break missingId;
      }

      id = R.id.rectangle_button;
      ImageView rectangleButton = ViewBindings.findChildViewById(rootView, id);
      if (rectangleButton == null) {
        break missingId;
      }

      // The root is cast after every child has been found, so a root that is not a
      // ConstraintLayout fails with a ClassCastException.
      return new FragmentFreeHandCroppingBinding((ConstraintLayout) rootView, cropView,
          loadingLayout, adFrame, adContainer, adDefaultView, adLoadingView, aiCropRewardContainer,
          aiCropRewardIcon, aiCropFreeCount, closeButton, nextButton, aiCropButton, lassoButton, rectangleButton);
    }
    // Turns the failed id into its full resource name, for example the package name, then id/,
    // then lasso_button. That name is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns a partly filled object; a missing view always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
