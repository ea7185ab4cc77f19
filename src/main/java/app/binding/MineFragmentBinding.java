/*
 * Binds a screen whose root is a NestedCoordinatorLayoutForMineFragment. Its children include an
 * AppBarLayout, a Toolbar, avatar and cover SimpleDraweeView images, two CardViews, a
 * StatusBarSizeView, a TabLayout, a ViewPager2, a WaterRippleImageView and many text views.
 * inflate builds the tree from a fixed layout resource and calls bind. bind runs through all
 * twenty-four children in ascending ID order and stops at the first one that is missing or has the
 * wrong class. A missing child gives a NullPointerException naming it. Otherwise every reference
 * lands in a final public field, and the root stays private behind getRoot.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.bratelio.sticker.moudle.main.mine.v3.StatusBarSizeView;
import com.bratelio.sticker.widgets.NestedCoordinatorLayoutForMineFragment;
import com.bratelio.sticker.widgets.waterripple.WaterRippleImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set only by the private constructor. An instance therefore always
 * refers to the exact views found by the one bind call that made it.
 */
public final class MineFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedCoordinatorLayoutForMineFragment root;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final CardView card;

  @NonNull
  public final StatusBarSizeView statusBar;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final CardView cardSecond;

  @NonNull
  public final AppCompatTextView textOne;

  @NonNull
  public final AppCompatTextView textTwo;

  @NonNull
  public final AppCompatTextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final WaterRippleImageView rippleImage;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final AppCompatTextView textSix;

  @NonNull
  public final AppCompatTextView textSeven;

  @NonNull
  public final AppCompatTextView textEight;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView textNine;

  @NonNull
  public final AppCompatTextView textTen;

  @NonNull
  public final AppCompatTextView textEleven;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final FrameLayout frame;

  /**
   * Takes its arguments in the same order bind looks them up. Changing the lookup order means
   * changing this signature and the call at the end of bind together.
   */
  private MineFragmentBinding(@NonNull NestedCoordinatorLayoutForMineFragment root,
      @NonNull AppBarLayout appBar, @NonNull SimpleDraweeView avatarView,
      @NonNull SimpleDraweeView coverView, @NonNull CardView card, @NonNull StatusBarSizeView statusBar,
      @NonNull LinearLayout layout, @NonNull CardView cardSecond,
      @NonNull AppCompatTextView textOne, @NonNull AppCompatTextView textTwo,
      @NonNull AppCompatTextView textThree, @NonNull TextView textFour, @NonNull TextView textFive,
      @NonNull WaterRippleImageView rippleImage, @NonNull ImageView image, @NonNull TabLayout tabs,
      @NonNull AppCompatTextView textSix, @NonNull AppCompatTextView textSeven,
      @NonNull AppCompatTextView textEight, @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView textNine, @NonNull AppCompatTextView textTen,
      @NonNull AppCompatTextView textEleven, @NonNull ViewPager2 pager, @NonNull FrameLayout frame) {
    this.root = root;
    this.appBar = appBar;
    this.avatarView = avatarView;
    this.coverView = coverView;
    this.card = card;
    this.statusBar = statusBar;
    this.layout = layout;
    this.cardSecond = cardSecond;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.rippleImage = rippleImage;
    this.image = image;
    this.tabs = tabs;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.toolbar = toolbar;
    this.textNine = textNine;
    this.textTen = textTen;
    this.textEleven = textEleven;
    this.pager = pager;
    this.frame = frame;
  }

  @Override
  @NonNull
  public NestedCoordinatorLayoutForMineFragment getRoot() {
    return root;
  }

  @NonNull
  public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from the parent's layout
    // params. Attaching is then done by hand just below.
    View root = inflater.inflate(2131558648, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the lookups see the same tree whether or not it was
    // attached.
    return bind(root);
  }

  @NonNull
  public static MineFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup below reuses id, so on failure it holds the ID that broke the chain. For
      // example, if the app bar is present but the avatar is missing, id is 2131362042 when the
      // block is left.
      id = 2131362001;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = 2131362042;
      // findChildViewById is generic, and the cast to SimpleDraweeView happens at this assignment.
      // A plain image at this ID would throw ClassCastException rather than reach the missing-ID
      // path.
      SimpleDraweeView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = 2131362072;
      SimpleDraweeView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      // The screen binds two CardViews under different IDs. This one becomes card and the later
      // one becomes cardSecond.
      id = 2131362147;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131362179;
      StatusBarSizeView statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = 2131362822;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = 2131362840;
      CardView cardSecond = ViewBindings.findChildViewById(rootView, id);
      if (cardSecond == null) {
        break missingId;
      }

      // The text views are a mix of AppCompatTextView and plain TextView. Each must match its
      // declared class, or the assignment throws.
      id = 2131363237;
      AppCompatTextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = 2131363238;
      AppCompatTextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = 2131363240;
      AppCompatTextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      // These two lookups are declared as plain TextView. An AppCompatTextView, which is a
      // subclass, also satisfies them.
      id = 2131363357;
      TextView textFour = ViewBindings.findChildViewById(rootView, id);
      if (textFour == null) {
        break missingId;
      }

      id = 2131363409;
      TextView textFive = ViewBindings.findChildViewById(rootView, id);
      if (textFive == null) {
        break missingId;
      }

      // The ripple image and the plain image after it have close IDs but are checked separately.
      // Either one missing stops the bind.
      id = 2131363605;
      WaterRippleImageView rippleImage = ViewBindings.findChildViewById(rootView, id);
      if (rippleImage == null) {
        break missingId;
      }

      id = 2131363607;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363825;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = 2131363958;
      AppCompatTextView textSix = ViewBindings.findChildViewById(rootView, id);
      if (textSix == null) {
        break missingId;
      }

      id = 2131363959;
      AppCompatTextView textSeven = ViewBindings.findChildViewById(rootView, id);
      if (textSeven == null) {
        break missingId;
      }

      id = 2131363972;
      AppCompatTextView textEight = ViewBindings.findChildViewById(rootView, id);
      if (textEight == null) {
        break missingId;
      }

      // The Toolbar here is the androidx.appcompat class. A platform android.widget.Toolbar at
      // this ID would fail the assignment cast.
      id = 2131364003;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131364078;
      AppCompatTextView textNine = ViewBindings.findChildViewById(rootView, id);
      if (textNine == null) {
        break missingId;
      }

      id = 2131364079;
      AppCompatTextView textTen = ViewBindings.findChildViewById(rootView, id);
      if (textTen == null) {
        break missingId;
      }

      id = 2131364084;
      AppCompatTextView textEleven = ViewBindings.findChildViewById(rootView, id);
      if (textEleven == null) {
        break missingId;
      }

      // The pager and the frame come last. A tree missing only these still pays for every earlier
      // lookup before the exception is thrown.
      id = 2131364096;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = 2131364112;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // The root is cast rather than searched, because findChildViewById looks only at
      // descendants. A root of any other class throws ClassCastException after all twenty-four
      // children were found.
      return new MineFragmentBinding((NestedCoordinatorLayoutForMineFragment) rootView, appBar,
          avatarView, coverView, card, statusBar, layout, cardSecond, textOne, textTwo, textThree,
          textFour, textFive, rippleImage, image, tabs, textSix, textSeven, textEight, toolbar,
          textNine, textTen, textEleven, pager, frame);
    }
    // Reached only through a break. getResourceName turns the failing numeric id into the
    // resource's full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
