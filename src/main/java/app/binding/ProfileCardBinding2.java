/*
 * Binds a card whose root is a CornerConstraintLayout to four SimpleDraweeViews, each with its own
 * CardView, plus a badge CardView, two TextViews, two Guidelines and an inner ConstraintLayout.
 * inflate creates the tree and passes its root to bind. bind resolves fourteen children by id in
 * declaration order and hands them, with the root, to the private constructor. cornerLayout is not
 * looked up: it is the root view itself, so getRoot() and cornerLayout refer to the same object.
 * Any missing child stops bind with an exception naming the first id that was not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.widget.cornerlayout.CornerConstraintLayout;

public final class ProfileCardBinding2 implements ViewBinding {
  @NonNull
  private final CornerConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * A Guideline is still a view in the tree, so it must be found like any other child or bind
   * fails.
   */
  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final SimpleDraweeView avatarOne;

  @NonNull
  public final CardView avatarOneCard;

  @NonNull
  public final SimpleDraweeView avatarTwo;

  @NonNull
  public final CardView avatarTwoCard;

  @NonNull
  public final SimpleDraweeView avatarThree;

  @NonNull
  public final CardView avatarThreeCard;

  @NonNull
  public final SimpleDraweeView avatarFour;

  @NonNull
  public final CardView avatarFourCard;

  @NonNull
  public final CardView badgeCard;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final CornerConstraintLayout cornerLayout;

  @NonNull
  public final Guideline bottomGuideline;

  /**
   * Takes sixteen arguments in a fixed order; several share a type, so a swapped argument in
   * bind's call would compile but bind the wrong views.
   */
  private ProfileCardBinding2(@NonNull CornerConstraintLayout rootView,
                              @NonNull ConstraintLayout contentLayout,
                              @NonNull Guideline topGuideline,
                              @NonNull SimpleDraweeView avatarOne,
                              @NonNull CardView avatarOneCard, @NonNull SimpleDraweeView avatarTwo,
                              @NonNull CardView avatarTwoCard, @NonNull SimpleDraweeView avatarThree,
                              @NonNull CardView avatarThreeCard,
                              @NonNull SimpleDraweeView avatarFour,
                              @NonNull CardView avatarFourCard, @NonNull CardView badgeCard,
                              @NonNull TextView nameText, @NonNull TextView subtitleText,
                              @NonNull CornerConstraintLayout cornerLayout,
                              @NonNull Guideline bottomGuideline) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.topGuideline = topGuideline;
    this.avatarOne = avatarOne;
    this.avatarOneCard = avatarOneCard;
    this.avatarTwo = avatarTwo;
    this.avatarTwoCard = avatarTwoCard;
    this.avatarThree = avatarThree;
    this.avatarThreeCard = avatarThreeCard;
    this.avatarFour = avatarFour;
    this.avatarFourCard = avatarFourCard;
    this.badgeCard = badgeCard;
    this.nameText = nameText;
    this.subtitleText = subtitleText;
    this.cornerLayout = cornerLayout;
    this.bottomGuideline = bottomGuideline;
  }

  @Override
  @NonNull
  public CornerConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding2 inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the card root; attaching is then done explicitly
    // when requested.
    View root = inflater.inflate(2131558789, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileCardBinding2 bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    // Each id assignment precedes its lookup, so a break carries the failing id to the error path;
    // with all four SimpleDraweeViews present but avatarFourCard absent, the message names
    // avatarFourCard.
    missingId: {
      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.avatarOne;
      SimpleDraweeView avatarOne = ViewBindings.findChildViewById(rootView, id);
      if (avatarOne == null) {
        break missingId;
      }

      id = R.id.avatarOneCard;
      CardView avatarOneCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarOneCard == null) {
        break missingId;
      }

      id = R.id.avatarTwo;
      SimpleDraweeView avatarTwo = ViewBindings.findChildViewById(rootView, id);
      if (avatarTwo == null) {
        break missingId;
      }

      id = R.id.avatarTwoCard;
      CardView avatarTwoCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarTwoCard == null) {
        break missingId;
      }

      id = R.id.avatarThree;
      SimpleDraweeView avatarThree = ViewBindings.findChildViewById(rootView, id);
      if (avatarThree == null) {
        break missingId;
      }

      id = R.id.avatarThreeCard;
      CardView avatarThreeCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarThreeCard == null) {
        break missingId;
      }

      id = R.id.avatarFour;
      SimpleDraweeView avatarFour = ViewBindings.findChildViewById(rootView, id);
      if (avatarFour == null) {
        break missingId;
      }

      id = R.id.avatarFourCard;
      CardView avatarFourCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarFourCard == null) {
        break missingId;
      }

      id = R.id.badgeCard;
      CardView badgeCard = ViewBindings.findChildViewById(rootView, id);
      if (badgeCard == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The lookup helper only searches descendants, so the root is cast directly; id is left
      // unchanged, and a ClassCastException here bypasses the missing-view message.
      CornerConstraintLayout cornerLayout = (CornerConstraintLayout) rootView;

      id = R.id.bottomGuideline;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as cornerLayout.
      return new ProfileCardBinding2((CornerConstraintLayout) rootView, contentLayout, topGuideline,
          avatarOne, avatarOneCard, avatarTwo, avatarTwoCard, avatarThree, avatarThreeCard,
          avatarFour, avatarFourCard, badgeCard, nameText, subtitleText, cornerLayout,
          bottomGuideline);
    }
    // getResourceName converts the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
