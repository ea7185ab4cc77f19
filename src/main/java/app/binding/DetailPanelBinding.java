/*
 * Exposes twenty-five child views of a panel layout rooted in a FrameLayout as public final
 * fields. inflate builds the view tree from a layout resource and passes its root to bind. bind
 * looks up every child by id in a fixed order, stops at the first one that is absent and reports
 * it by resource name. The constructor is private and is called only at the end of bind, so an
 * instance exists only when every child was found. That is why every field is marked non-null and
 * can be used without checks.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailPanelBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same view that was passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final ConstraintLayout fourthLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout fifthLayout;

  @NonNull
  public final ConstraintLayout sixthLayout;

  @NonNull
  public final LinearLayout seventhLayout;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final LinearLayout eighthLayout;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  /**
   * shrinkCardContainer and the fields after it are bound through R constants. The fields above
   * them are bound through numeric ids, but both kinds are equally required.
   */
  @NonNull
  public final FrameLayout shrinkCardContainer;

  @NonNull
  public final FrameLayout hoverCardContainer;

  @NonNull
  public final FrameLayout floatContainer;

  @NonNull
  public final LinearLayout navigationContainer;

  @NonNull
  public final FrameLayout honerActions;

  @NonNull
  public final ConstraintLayout hoverLanronoStyle1;

  @NonNull
  public final ConstraintLayout hoverLanronoStyle2;

  /**
   * The argument order must match the call at the end of bind exactly. Many parameters share a
   * type, so a swap would still compile but wire the wrong view into a field.
   */
  private DetailPanelBinding(@NonNull FrameLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull CardView cardView,
      @NonNull ConstraintLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull FrameLayout thirdFrame, @NonNull ConstraintLayout fourthLayout,
      @NonNull ImageView imageView, @NonNull ConstraintLayout fifthLayout,
      @NonNull ConstraintLayout sixthLayout, @NonNull LinearLayout seventhLayout,
      @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull LinearLayout eighthLayout, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull FrameLayout frameOne,
      @NonNull FrameLayout frameTwo, @NonNull FrameLayout shrinkCardContainer, @NonNull FrameLayout hoverCardContainer, @NonNull FrameLayout floatContainer, @NonNull LinearLayout navigationContainer, @NonNull FrameLayout honerActions, @NonNull ConstraintLayout hoverLanronoStyle1, @NonNull ConstraintLayout hoverLanronoStyle2) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.cardView = cardView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdFrame = thirdFrame;
    this.fourthLayout = fourthLayout;
    this.imageView = imageView;
    this.fifthLayout = fifthLayout;
    this.sixthLayout = sixthLayout;
    this.seventhLayout = seventhLayout;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.eighthLayout = eighthLayout;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.shrinkCardContainer = shrinkCardContainer;
    this.hoverCardContainer = hoverCardContainer;
    this.floatContainer = floatContainer;
    this.navigationContainer = navigationContainer;
    this.honerActions = honerActions;
    this.hoverLanronoStyle1 = hoverLanronoStyle1;
    this.hoverLanronoStyle2 = hoverLanronoStyle2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view while parent still provides the
    // layout parameters. Attaching is then done explicitly just below.
    View root = inflater.inflate(2131558636, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailPanelBinding bind(@NonNull View rootView) {
    // id is kept outside the labeled block and set before each lookup. After a break it therefore
    // holds exactly the id that failed, for use in the message.
    int id;
    missingId: {
      // The lookups run in this order and the first miss wins. For example, if labelOne and
      // frameTwo are both absent, the break at labelOne skips every later lookup, so only
      // labelOne's id is named.
      id = 2131362122;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362123;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // This is the same numeric id that LoadingCardBinding uses for its cardView. Each lookup is
      // scoped to the root it is given, so the two bindings do not interfere.
      id = 2131362148;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131362508;
      ConstraintLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131362598;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = 2131362603;
      FrameLayout thirdFrame = ViewBindings.findChildViewById(rootView, id);
      if (thirdFrame == null) {
        break missingId;
      }

      id = 2131362604;
      ConstraintLayout fourthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLayout == null) {
        break missingId;
      }

      id = 2131362605;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362606;
      ConstraintLayout fifthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLayout == null) {
        break missingId;
      }

      id = 2131362607;
      ConstraintLayout sixthLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLayout == null) {
        break missingId;
      }

      id = 2131362667;
      LinearLayout seventhLayout = ViewBindings.findChildViewById(rootView, id);
      if (seventhLayout == null) {
        break missingId;
      }

      id = 2131362723;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131362724;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131363198;
      LinearLayout eighthLayout = ViewBindings.findChildViewById(rootView, id);
      if (eighthLayout == null) {
        break missingId;
      }

      id = 2131363254;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131363255;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131363636;
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = 2131363637;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      // From here on the ids come from R constants. A missing one takes the same break and
      // exception path as the numeric ids above.
      id = R.id.shrink_card_container;
      FrameLayout shrinkCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (shrinkCardContainer == null) {
        break missingId;
      }

      id = R.id.hover_card_container;
      FrameLayout hoverCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (hoverCardContainer == null) {
        break missingId;
      }

      id = R.id.float_container;
      FrameLayout floatContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatContainer == null) {
        break missingId;
      }

      id = R.id.navigation_container;
      LinearLayout navigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationContainer == null) {
        break missingId;
      }

      id = R.id.honer_actions;
      FrameLayout honerActions = ViewBindings.findChildViewById(rootView, id);
      if (honerActions == null) {
        break missingId;
      }

      id = R.id.hover_lanrono_style1;
      ConstraintLayout hoverLanronoStyle1 = ViewBindings.findChildViewById(rootView, id);
      if (hoverLanronoStyle1 == null) {
        break missingId;
      }

      id = R.id.hover_lanrono_style2;
      ConstraintLayout hoverLanronoStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (hoverLanronoStyle2 == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all twenty-five lookups succeed. A root of another
      // type throws ClassCastException here instead of the missing-view NullPointerException.
      return new DetailPanelBinding((FrameLayout) rootView, titleText, subtitleText, cardView,
          firstLayout, secondLayout, thirdFrame, fourthLayout, imageView, fifthLayout, sixthLayout,
          seventhLayout, labelOne, labelTwo, eighthLayout, labelThree, labelFour, frameOne,
          frameTwo, shrinkCardContainer, hoverCardContainer, floatContainer, navigationContainer, honerActions, hoverLanronoStyle1, hoverLanronoStyle2);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // which view the layout lacks rather than printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
