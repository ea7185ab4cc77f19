/*
 * Holds typed references to the children of a large layout with a FrameLayout root, so callers
 * reach each child as a field instead of searching the tree. inflate builds the tree detached,
 * adds it to the parent if asked, and passes it to bind. bind looks up every child in a fixed
 * sequence. It stops at the first absent one and throws an exception naming its resource. Only
 * when all are found does it cast the root and call the private constructor, which stores each
 * view in a final field. No field is optional, so the layout must contain every view, whatever its
 * visibility.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.widgets.CardBtn;

public final class ItemDetailBinding implements ViewBinding {
  /**
   * Kept private. Callers reach it through getRoot, which returns the same object bind received.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is final and set once by the private constructor, so a binding keeps
   * pointing at the views found when bind ran. A newly inflated tree needs a binding of its own.
   */
  @NonNull
  public final CardBtn cardBtn;

  @NonNull
  public final CardView cardView;

  /**
   * Declared as AppCompatTextView, so the view with this id must be that class or a subclass.
   * Callers get text methods on it without a cast.
   */
  @NonNull
  public final AppCompatTextView cardView2;

  @NonNull
  public final FrameLayout emee;

  @NonNull
  public final FrameLayout emeeCard;

  @NonNull
  public final AppCompatTextView emeeCardType;

  @NonNull
  public final TextView emeeRecommend;

  @NonNull
  public final TextView emeeTip;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * LoadingView comes from another package. bind checks it only through the implicit cast when the
   * found view is assigned.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView msgCountText;

  @NonNull
  public final FrameLayout nestedContainer;

  @NonNull
  public final ConstraintLayout nestedContainerNonEmee;

  @NonNull
  public final CardBtn recommendBtn;

  @NonNull
  public final LinearLayout recommendBtn2;

  @NonNull
  public final TextView rightNavBtn;

  @NonNull
  public final TextView shareText;

  /**
   * topLayout is a FrameLayout while topLayout2 below is a LinearLayout. Similar names here do not
   * mean the same type.
   */
  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final LinearLayout topLayout2;

  @NonNull
  public final ImageView topLayoutImg0;

  /**
   * Narrower than the sibling ImageView fields. A plain ImageView carrying this id would fail the
   * assignment cast in bind.
   */
  @NonNull
  public final AppCompatImageView topLayoutImg1;

  @NonNull
  public final ImageView topLayoutImg2;

  @NonNull
  public final ImageView topLayoutMsg;

  /**
   * A TextView here, though AdCardBinding2 looks up the same id value as an ImageView. The
   * expected type comes from this binding's own declaration.
   */
  @NonNull
  public final TextView topLayoutText;

  @NonNull
  public final ImageView topLayoutTheme;

  /**
   * Typed as CardBtn like cardBtn, recommendBtn and zlbStickerDetailMoreapp, so the layout must
   * use that widget class at each of these ids.
   */
  @NonNull
  public final CardBtn topLayoutUpdate;

  @NonNull
  public final LinearLayout topLayoutVip;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView viewCountText;

  @NonNull
  public final AppCompatTextView zlbStickerDetailBannerDes;

  @NonNull
  public final CardView zlbStickerDetailBannerLayout;

  @NonNull
  public final TextView zlbStickerDetailBannerTitle;

  @NonNull
  public final TextView zlbStickerDetailBannerTitle1;

  @NonNull
  public final TextView zlbStickerDetailBannerTitle2;

  @NonNull
  public final FrameLayout zlbStickerDetailContainerAD;

  @NonNull
  public final CardBtn zlbStickerDetailMoreapp;

  @NonNull
  public final LinearLayout zlbStickerDetailMoreappLayout;

  @NonNull
  public final CardView zlbStickerDetailOtherAppLayout;

  @NonNull
  public final FrameLayout zlbStickerDetailOtherAppTXText;

  @NonNull
  public final LinearLayout zlbStickerDetailTopLayout;

  @NonNull
  public final FrameLayout zlbStickerDetailUserTopLayout;

  @NonNull
  public final TextView zlbStickerRefreshText;

  @NonNull
  public final LinearLayout zlbStickerRefreshTextF;

  @NonNull
  public final ImageView zlbStickerRefreshTextIcon;

  @NonNull
  public final TextView zlbStickerRefreshTextIconF;

  @NonNull
  public final AppCompatTextView zlbStickerViewMoreappTitle;

  @NonNull
  public final ConstraintLayout zlbStickerViewMoreappTitleL;

  @NonNull
  public final ImageView zlbStickerViewMoreappTitleLBg;

  @NonNull
  public final TextView zlbStickerViewMoreappTitleLText;

  /**
   * From here on, ids come from named R.id constants instead of numeric literals. Both are plain
   * ints and take the same lookup and error path.
   */
  @NonNull
  public final TextView activeBtn;

  @NonNull
  public final TextView activeMakeMore;

  @NonNull
  public final TextView activeMore;

  @NonNull
  public final TextView activeTg;

  @NonNull
  public final TextView activeTitle;

  @NonNull
  public final FrameLayout adArea;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView adLogo;

  @NonNull
  public final LinearLayout bSeeMoreParent;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView getWhatsAppBtn;

  @NonNull
  public final ImageView helpBtn;

  @NonNull
  public final LinearLayout howToArea;

  @NonNull
  public final ImageView howToIcon;

  @NonNull
  public final TextView howToText;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final TextView moreBtn;

  @NonNull
  public final TextView packNoWater;

  @NonNull
  public final TextView prepareSubtitle;

  @NonNull
  public final TextView seeMoreBtn;

  @NonNull
  public final TextView seeMoreText;

  @NonNull
  public final TextView shortIdBtn;

  @NonNull
  public final TextView successSubtitle;

  @NonNull
  public final TextView successTitle;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView typeTitle;

  /**
   * The LinearLayout areas from here on must all be present in the layout. The lookup finds views
   * regardless of visibility, so hidden areas still satisfy bind, but removed ones make it throw.
   */
  @NonNull
  public final LinearLayout errorArea;

  @NonNull
  public final LinearLayout finishedArea;

  @NonNull
  public final LinearLayout loadingArea;

  @NonNull
  public final LinearLayout networkErrorArea;

  @NonNull
  public final LinearLayout shareArea;

  @NonNull
  public final LinearLayout successArea;

  @NonNull
  public final ImageView shareFb;

  @NonNull
  public final ImageView shareIns;

  @NonNull
  public final ImageView shareInsStory;

  @NonNull
  public final ImageView shareMore;

  @NonNull
  public final ImageView shareWa;

  /**
   * shareRightArea and shareRightLayout are distinct views with distinct ids and different types:
   * FrameLayout and LinearLayout.
   */
  @NonNull
  public final FrameLayout shareRightArea;

  @NonNull
  public final LinearLayout shareRightLayout;

  @NonNull
  public final TextView shortIdText;

  /**
   * Private, so bind is the only way in. Arguments are matched purely by position, and many
   * neighbours share TextView or ImageView type. Swapped arguments still compile and silently
   * store the wrong view in a field.
   */
  private ItemDetailBinding(@NonNull FrameLayout rootView, @NonNull CardBtn cardBtn,
      @NonNull CardView cardView, @NonNull AppCompatTextView cardView2, @NonNull FrameLayout emee,
      @NonNull FrameLayout emeeCard, @NonNull AppCompatTextView emeeCardType,
      @NonNull TextView emeeRecommend, @NonNull TextView emeeTip,
      @NonNull FrameLayout fragmentContainer, @NonNull LoadingView loadingView,
      @NonNull TextView msgCountText, @NonNull FrameLayout nestedContainer,
      @NonNull ConstraintLayout nestedContainerNonEmee, @NonNull CardBtn recommendBtn,
      @NonNull LinearLayout recommendBtn2, @NonNull TextView rightNavBtn, @NonNull TextView shareText,
      @NonNull FrameLayout topLayout, @NonNull LinearLayout topLayout2,
      @NonNull ImageView topLayoutImg0, @NonNull AppCompatImageView topLayoutImg1,
      @NonNull ImageView topLayoutImg2, @NonNull ImageView topLayoutMsg,
      @NonNull TextView topLayoutText, @NonNull ImageView topLayoutTheme,
      @NonNull CardBtn topLayoutUpdate, @NonNull LinearLayout topLayoutVip,
      @NonNull TextView userName, @NonNull TextView viewCountText,
      @NonNull AppCompatTextView zlbStickerDetailBannerDes,
      @NonNull CardView zlbStickerDetailBannerLayout,
      @NonNull TextView zlbStickerDetailBannerTitle,
      @NonNull TextView zlbStickerDetailBannerTitle1,
      @NonNull TextView zlbStickerDetailBannerTitle2,
      @NonNull FrameLayout zlbStickerDetailContainerAD, @NonNull CardBtn zlbStickerDetailMoreapp,
      @NonNull LinearLayout zlbStickerDetailMoreappLayout,
      @NonNull CardView zlbStickerDetailOtherAppLayout,
      @NonNull FrameLayout zlbStickerDetailOtherAppTXText,
      @NonNull LinearLayout zlbStickerDetailTopLayout,
      @NonNull FrameLayout zlbStickerDetailUserTopLayout,
      @NonNull TextView zlbStickerRefreshText, @NonNull LinearLayout zlbStickerRefreshTextF,
      @NonNull ImageView zlbStickerRefreshTextIcon,
      @NonNull TextView zlbStickerRefreshTextIconF,
      @NonNull AppCompatTextView zlbStickerViewMoreappTitle,
      @NonNull ConstraintLayout zlbStickerViewMoreappTitleL,
      @NonNull ImageView zlbStickerViewMoreappTitleLBg,
      @NonNull TextView zlbStickerViewMoreappTitleLText, @NonNull TextView activeBtn, @NonNull TextView activeMakeMore, @NonNull TextView activeMore, @NonNull TextView activeTg, @NonNull TextView activeTitle, @NonNull FrameLayout adArea, @NonNull FrameLayout adContainer, @NonNull ImageView adLogo, @NonNull LinearLayout bSeeMoreParent, @NonNull ImageView closeBtn, @NonNull TextView getWhatsAppBtn, @NonNull ImageView helpBtn, @NonNull LinearLayout howToArea, @NonNull ImageView howToIcon, @NonNull TextView howToText, @NonNull TextView loadingTitle, @NonNull TextView moreBtn, @NonNull TextView packNoWater, @NonNull TextView prepareSubtitle, @NonNull TextView seeMoreBtn, @NonNull TextView seeMoreText, @NonNull TextView shortIdBtn, @NonNull TextView successSubtitle, @NonNull TextView successTitle, @NonNull TextView typeText, @NonNull TextView typeTitle, @NonNull LinearLayout errorArea, @NonNull LinearLayout finishedArea, @NonNull LinearLayout loadingArea, @NonNull LinearLayout networkErrorArea, @NonNull LinearLayout shareArea, @NonNull LinearLayout successArea, @NonNull ImageView shareFb, @NonNull ImageView shareIns, @NonNull ImageView shareInsStory, @NonNull ImageView shareMore, @NonNull ImageView shareWa, @NonNull FrameLayout shareRightArea, @NonNull LinearLayout shareRightLayout, @NonNull TextView shortIdText) {
    this.rootView = rootView;
    this.cardBtn = cardBtn;
    this.cardView = cardView;
    this.cardView2 = cardView2;
    this.emee = emee;
    this.emeeCard = emeeCard;
    this.emeeCardType = emeeCardType;
    this.emeeRecommend = emeeRecommend;
    this.emeeTip = emeeTip;
    this.fragmentContainer = fragmentContainer;
    this.loadingView = loadingView;
    this.msgCountText = msgCountText;
    this.nestedContainer = nestedContainer;
    this.nestedContainerNonEmee = nestedContainerNonEmee;
    this.recommendBtn = recommendBtn;
    this.recommendBtn2 = recommendBtn2;
    this.rightNavBtn = rightNavBtn;
    this.shareText = shareText;
    this.topLayout = topLayout;
    this.topLayout2 = topLayout2;
    this.topLayoutImg0 = topLayoutImg0;
    this.topLayoutImg1 = topLayoutImg1;
    this.topLayoutImg2 = topLayoutImg2;
    this.topLayoutMsg = topLayoutMsg;
    this.topLayoutText = topLayoutText;
    this.topLayoutTheme = topLayoutTheme;
    this.topLayoutUpdate = topLayoutUpdate;
    this.topLayoutVip = topLayoutVip;
    this.userName = userName;
    this.viewCountText = viewCountText;
    this.zlbStickerDetailBannerDes = zlbStickerDetailBannerDes;
    this.zlbStickerDetailBannerLayout = zlbStickerDetailBannerLayout;
    this.zlbStickerDetailBannerTitle = zlbStickerDetailBannerTitle;
    this.zlbStickerDetailBannerTitle1 = zlbStickerDetailBannerTitle1;
    this.zlbStickerDetailBannerTitle2 = zlbStickerDetailBannerTitle2;
    this.zlbStickerDetailContainerAD = zlbStickerDetailContainerAD;
    this.zlbStickerDetailMoreapp = zlbStickerDetailMoreapp;
    this.zlbStickerDetailMoreappLayout = zlbStickerDetailMoreappLayout;
    this.zlbStickerDetailOtherAppLayout = zlbStickerDetailOtherAppLayout;
    this.zlbStickerDetailOtherAppTXText = zlbStickerDetailOtherAppTXText;
    this.zlbStickerDetailTopLayout = zlbStickerDetailTopLayout;
    this.zlbStickerDetailUserTopLayout = zlbStickerDetailUserTopLayout;
    this.zlbStickerRefreshText = zlbStickerRefreshText;
    this.zlbStickerRefreshTextF = zlbStickerRefreshTextF;
    this.zlbStickerRefreshTextIcon = zlbStickerRefreshTextIcon;
    this.zlbStickerRefreshTextIconF = zlbStickerRefreshTextIconF;
    this.zlbStickerViewMoreappTitle = zlbStickerViewMoreappTitle;
    this.zlbStickerViewMoreappTitleL = zlbStickerViewMoreappTitleL;
    this.zlbStickerViewMoreappTitleLBg = zlbStickerViewMoreappTitleLBg;
    this.zlbStickerViewMoreappTitleLText = zlbStickerViewMoreappTitleLText;
    this.activeBtn = activeBtn;
    this.activeMakeMore = activeMakeMore;
    this.activeMore = activeMore;
    this.activeTg = activeTg;
    this.activeTitle = activeTitle;
    this.adArea = adArea;
    this.adContainer = adContainer;
    this.adLogo = adLogo;
    this.bSeeMoreParent = bSeeMoreParent;
    this.closeBtn = closeBtn;
    this.getWhatsAppBtn = getWhatsAppBtn;
    this.helpBtn = helpBtn;
    this.howToArea = howToArea;
    this.howToIcon = howToIcon;
    this.howToText = howToText;
    this.loadingTitle = loadingTitle;
    this.moreBtn = moreBtn;
    this.packNoWater = packNoWater;
    this.prepareSubtitle = prepareSubtitle;
    this.seeMoreBtn = seeMoreBtn;
    this.seeMoreText = seeMoreText;
    this.shortIdBtn = shortIdBtn;
    this.successSubtitle = successSubtitle;
    this.successTitle = successTitle;
    this.typeText = typeText;
    this.typeTitle = typeTitle;
    this.errorArea = errorArea;
    this.finishedArea = finishedArea;
    this.loadingArea = loadingArea;
    this.networkErrorArea = networkErrorArea;
    this.shareArea = shareArea;
    this.successArea = successArea;
    this.shareFb = shareFb;
    this.shareIns = shareIns;
    this.shareInsStory = shareInsStory;
    this.shareMore = shareMore;
    this.shareWa = shareWa;
    this.shareRightArea = shareRightArea;
    this.shareRightLayout = shareRightLayout;
    this.shortIdText = shortIdText;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout and returns the stored root on every
   * call without any lookup.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a fresh view tree and binding on each call. Nothing is cached between calls.
   */
  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout's own root, not the parent,
    // while parent still supplies layout params.
    View root = inflater.inflate(2131558574, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as any view passed to bind directly.
    return bind(root);
  }

  /**
   * Never returns null. It returns a complete binding or throws, and no partly filled binding is
   * ever created.
   */
  @NonNull
  public static ItemDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break out of this labelled block skips the return and lands on the error code below. At
    // that point id still holds the value of the lookup that failed.
    missingId: {
      // findChildViewById searches rootView's descendants, not rootView itself. If rootView is not
      // a ViewGroup nothing is found, so this first lookup fails and the error names this id.
      id = 2131361899;
      // The generic return type is inferred from this declaration. A view of an unrelated class
      // with this id throws ClassCastException here instead of the missing-view error.
      CardBtn cardBtn = ViewBindings.findChildViewById(rootView, id);
      if (cardBtn == null) {
        break missingId;
      }

      // Each step assigns id before its lookup. Putting the assignment after the lookup would make
      // a failure report the previous view's id.
      id = 2131361901;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131361902;
      AppCompatTextView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = 2131361903;
      FrameLayout emee = ViewBindings.findChildViewById(rootView, id);
      if (emee == null) {
        break missingId;
      }

      id = 2131361923;
      FrameLayout emeeCard = ViewBindings.findChildViewById(rootView, id);
      if (emeeCard == null) {
        break missingId;
      }

      id = 2131361925;
      AppCompatTextView emeeCardType = ViewBindings.findChildViewById(rootView, id);
      if (emeeCardType == null) {
        break missingId;
      }

      id = 2131361943;
      TextView emeeRecommend = ViewBindings.findChildViewById(rootView, id);
      if (emeeRecommend == null) {
        break missingId;
      }

      id = 2131361957;
      TextView emeeTip = ViewBindings.findChildViewById(rootView, id);
      if (emeeTip == null) {
        break missingId;
      }

      id = 2131361962;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = 2131361995;
      // Each lookup walks the tree again from the root's children. Every view added to this
      // sequence adds another search to each bind call.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131362049;
      TextView msgCountText = ViewBindings.findChildViewById(rootView, id);
      if (msgCountText == null) {
        break missingId;
      }

      id = 2131362050;
      // If two descendants carry the same id, the search returns the first one it reaches, and any
      // other view with that id is not bound.
      FrameLayout nestedContainer = ViewBindings.findChildViewById(rootView, id);
      if (nestedContainer == null) {
        break missingId;
      }

      id = 2131362075;
      ConstraintLayout nestedContainerNonEmee = ViewBindings.findChildViewById(rootView, id);
      if (nestedContainerNonEmee == null) {
        break missingId;
      }

      id = 2131362137;
      CardBtn recommendBtn = ViewBindings.findChildViewById(rootView, id);
      if (recommendBtn == null) {
        break missingId;
      }

      id = 2131362138;
      LinearLayout recommendBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (recommendBtn2 == null) {
        break missingId;
      }

      id = 2131362142;
      TextView rightNavBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightNavBtn == null) {
        break missingId;
      }

      id = 2131362143;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      id = 2131362194;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = 2131362467;
      LinearLayout topLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (topLayout2 == null) {
        break missingId;
      }

      id = 2131362474;
      ImageView topLayoutImg0 = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutImg0 == null) {
        break missingId;
      }

      id = 2131362657;
      AppCompatImageView topLayoutImg1 = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutImg1 == null) {
        break missingId;
      }

      id = 2131362741;
      ImageView topLayoutImg2 = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutImg2 == null) {
        break missingId;
      }

      id = 2131362744;
      ImageView topLayoutMsg = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutMsg == null) {
        break missingId;
      }

      // Returns whatever view holds this id in this layout. The TextView type check happens at
      // this assignment, not inside the lookup.
      id = 2131363134;
      TextView topLayoutText = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutText == null) {
        break missingId;
      }

      id = 2131363135;
      ImageView topLayoutTheme = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutTheme == null) {
        break missingId;
      }

      id = 2131363257;
      CardBtn topLayoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutUpdate == null) {
        break missingId;
      }

      id = 2131363258;
      LinearLayout topLayoutVip = ViewBindings.findChildViewById(rootView, id);
      if (topLayoutVip == null) {
        break missingId;
      }

      id = 2131363259;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = 2131363260;
      TextView viewCountText = ViewBindings.findChildViewById(rootView, id);
      if (viewCountText == null) {
        break missingId;
      }

      id = 2131363290;
      AppCompatTextView zlbStickerDetailBannerDes = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailBannerDes == null) {
        break missingId;
      }

      id = 2131363315;
      CardView zlbStickerDetailBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailBannerLayout == null) {
        break missingId;
      }

      id = 2131363316;
      TextView zlbStickerDetailBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailBannerTitle == null) {
        break missingId;
      }

      id = 2131363372;
      TextView zlbStickerDetailBannerTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailBannerTitle1 == null) {
        break missingId;
      }

      id = 2131363373;
      TextView zlbStickerDetailBannerTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailBannerTitle2 == null) {
        break missingId;
      }

      id = 2131363374;
      FrameLayout zlbStickerDetailContainerAD = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailContainerAD == null) {
        break missingId;
      }

      id = 2131363502;
      CardBtn zlbStickerDetailMoreapp = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailMoreapp == null) {
        break missingId;
      }

      id = 2131363524;
      LinearLayout zlbStickerDetailMoreappLayout = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailMoreappLayout == null) {
        break missingId;
      }

      id = 2131363586;
      CardView zlbStickerDetailOtherAppLayout = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailOtherAppLayout == null) {
        break missingId;
      }

      id = 2131363611;
      FrameLayout zlbStickerDetailOtherAppTXText = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailOtherAppTXText == null) {
        break missingId;
      }

      id = 2131363619;
      LinearLayout zlbStickerDetailTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailTopLayout == null) {
        break missingId;
      }

      id = 2131363623;
      FrameLayout zlbStickerDetailUserTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerDetailUserTopLayout == null) {
        break missingId;
      }

      id = 2131363624;
      TextView zlbStickerRefreshText = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerRefreshText == null) {
        break missingId;
      }

      id = 2131363801;
      LinearLayout zlbStickerRefreshTextF = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerRefreshTextF == null) {
        break missingId;
      }

      id = 2131363803;
      ImageView zlbStickerRefreshTextIcon = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerRefreshTextIcon == null) {
        break missingId;
      }

      id = 2131363807;
      TextView zlbStickerRefreshTextIconF = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerRefreshTextIconF == null) {
        break missingId;
      }

      id = 2131363961;
      AppCompatTextView zlbStickerViewMoreappTitle = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerViewMoreappTitle == null) {
        break missingId;
      }

      id = 2131364007;
      ConstraintLayout zlbStickerViewMoreappTitleL = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerViewMoreappTitleL == null) {
        break missingId;
      }

      id = 2131364111;
      ImageView zlbStickerViewMoreappTitleLBg = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerViewMoreappTitleLBg == null) {
        break missingId;
      }

      id = 2131364122;
      TextView zlbStickerViewMoreappTitleLText = ViewBindings.findChildViewById(rootView, id);
      if (zlbStickerViewMoreappTitleLText == null) {
        break missingId;
      }

      // The first lookup through an R.id constant. It behaves exactly like the literal-id lookups
      // above it.
      id = R.id.active_btn;
      TextView activeBtn = ViewBindings.findChildViewById(rootView, id);
      if (activeBtn == null) {
        break missingId;
      }

      id = R.id.active_make_more;
      TextView activeMakeMore = ViewBindings.findChildViewById(rootView, id);
      if (activeMakeMore == null) {
        break missingId;
      }

      id = R.id.active_more;
      TextView activeMore = ViewBindings.findChildViewById(rootView, id);
      if (activeMore == null) {
        break missingId;
      }

      id = R.id.active_tg;
      TextView activeTg = ViewBindings.findChildViewById(rootView, id);
      if (activeTg == null) {
        break missingId;
      }

      id = R.id.active_title;
      TextView activeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activeTitle == null) {
        break missingId;
      }

      id = R.id.ad_area;
      FrameLayout adArea = ViewBindings.findChildViewById(rootView, id);
      if (adArea == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_logo;
      ImageView adLogo = ViewBindings.findChildViewById(rootView, id);
      if (adLogo == null) {
        break missingId;
      }

      id = R.id.b_see_more_parent;
      LinearLayout bSeeMoreParent = ViewBindings.findChildViewById(rootView, id);
      if (bSeeMoreParent == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.get_whats_app_btn;
      TextView getWhatsAppBtn = ViewBindings.findChildViewById(rootView, id);
      if (getWhatsAppBtn == null) {
        break missingId;
      }

      id = R.id.help_btn;
      ImageView helpBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpBtn == null) {
        break missingId;
      }

      id = R.id.how_to_area;
      LinearLayout howToArea = ViewBindings.findChildViewById(rootView, id);
      if (howToArea == null) {
        break missingId;
      }

      id = R.id.how_to_icon;
      ImageView howToIcon = ViewBindings.findChildViewById(rootView, id);
      if (howToIcon == null) {
        break missingId;
      }

      id = R.id.how_to_text;
      TextView howToText = ViewBindings.findChildViewById(rootView, id);
      if (howToText == null) {
        break missingId;
      }

      id = R.id.loading_title;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.more_btn;
      TextView moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.pack_no_water;
      TextView packNoWater = ViewBindings.findChildViewById(rootView, id);
      if (packNoWater == null) {
        break missingId;
      }

      id = R.id.prepare_subtitle;
      TextView prepareSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (prepareSubtitle == null) {
        break missingId;
      }

      id = R.id.see_more_btn;
      TextView seeMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreBtn == null) {
        break missingId;
      }

      id = R.id.see_more_text;
      TextView seeMoreText = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreText == null) {
        break missingId;
      }

      id = R.id.short_id_btn;
      TextView shortIdBtn = ViewBindings.findChildViewById(rootView, id);
      if (shortIdBtn == null) {
        break missingId;
      }

      id = R.id.success_subtitle;
      TextView successSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (successSubtitle == null) {
        break missingId;
      }

      id = R.id.success_title;
      TextView successTitle = ViewBindings.findChildViewById(rootView, id);
      if (successTitle == null) {
        break missingId;
      }

      id = R.id.type_text;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = R.id.type_title;
      TextView typeTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeTitle == null) {
        break missingId;
      }

      // The first of the area lookups. Any one of them being absent stops the whole bind, even
      // though the others would be found.
      id = R.id.error_area;
      LinearLayout errorArea = ViewBindings.findChildViewById(rootView, id);
      if (errorArea == null) {
        break missingId;
      }

      id = R.id.finished_area;
      LinearLayout finishedArea = ViewBindings.findChildViewById(rootView, id);
      if (finishedArea == null) {
        break missingId;
      }

      id = R.id.loading_area;
      LinearLayout loadingArea = ViewBindings.findChildViewById(rootView, id);
      if (loadingArea == null) {
        break missingId;
      }

      id = R.id.network_error_area;
      LinearLayout networkErrorArea = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorArea == null) {
        break missingId;
      }

      id = R.id.share_area;
      LinearLayout shareArea = ViewBindings.findChildViewById(rootView, id);
      if (shareArea == null) {
        break missingId;
      }

      id = R.id.success_area;
      LinearLayout successArea = ViewBindings.findChildViewById(rootView, id);
      if (successArea == null) {
        break missingId;
      }

      id = R.id.share_fb;
      ImageView shareFb = ViewBindings.findChildViewById(rootView, id);
      if (shareFb == null) {
        break missingId;
      }

      id = R.id.share_ins;
      ImageView shareIns = ViewBindings.findChildViewById(rootView, id);
      if (shareIns == null) {
        break missingId;
      }

      id = R.id.share_ins_story;
      ImageView shareInsStory = ViewBindings.findChildViewById(rootView, id);
      if (shareInsStory == null) {
        break missingId;
      }

      id = R.id.share_more;
      ImageView shareMore = ViewBindings.findChildViewById(rootView, id);
      if (shareMore == null) {
        break missingId;
      }

      id = R.id.share_wa;
      ImageView shareWa = ViewBindings.findChildViewById(rootView, id);
      if (shareWa == null) {
        break missingId;
      }

      id = R.id.share_right_area;
      FrameLayout shareRightArea = ViewBindings.findChildViewById(rootView, id);
      if (shareRightArea == null) {
        break missingId;
      }

      id = R.id.share_right_layout;
      LinearLayout shareRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareRightLayout == null) {
        break missingId;
      }

      // Last in the sequence, so it runs only after every earlier lookup has succeeded. If it
      // fails, the views already found are discarded.
      id = R.id.short_id_text;
      TextView shortIdText = ViewBindings.findChildViewById(rootView, id);
      if (shortIdText == null) {
        break missingId;
      }

      // The root is cast only here, after every child exists. A root that is not a FrameLayout
      // throws ClassCastException at this point.
      return new ItemDetailBinding((FrameLayout) rootView, cardBtn, cardView, cardView2, emee,
          emeeCard, emeeCardType, emeeRecommend, emeeTip, fragmentContainer, loadingView,
          msgCountText, nestedContainer, nestedContainerNonEmee, recommendBtn, recommendBtn2,
          rightNavBtn, shareText, topLayout, topLayout2, topLayoutImg0, topLayoutImg1,
          topLayoutImg2, topLayoutMsg, topLayoutText, topLayoutTheme, topLayoutUpdate, topLayoutVip,
          userName, viewCountText, zlbStickerDetailBannerDes, zlbStickerDetailBannerLayout,
          zlbStickerDetailBannerTitle, zlbStickerDetailBannerTitle1, zlbStickerDetailBannerTitle2,
          zlbStickerDetailContainerAD, zlbStickerDetailMoreapp, zlbStickerDetailMoreappLayout,
          zlbStickerDetailOtherAppLayout, zlbStickerDetailOtherAppTXText,
          zlbStickerDetailTopLayout, zlbStickerDetailUserTopLayout, zlbStickerRefreshText,
          zlbStickerRefreshTextF, zlbStickerRefreshTextIcon, zlbStickerRefreshTextIconF,
          zlbStickerViewMoreappTitle, zlbStickerViewMoreappTitleL, zlbStickerViewMoreappTitleLBg,
          zlbStickerViewMoreappTitleLText, activeBtn, activeMakeMore, activeMore, activeTg, activeTitle, adArea, adContainer, adLogo, bSeeMoreParent, closeBtn, getWhatsAppBtn, helpBtn, howToArea, howToIcon, howToText, loadingTitle, moreBtn, packNoWater, prepareSubtitle, seeMoreBtn, seeMoreText, shortIdBtn, successSubtitle, successTitle, typeText, typeTitle, errorArea, finishedArea, loadingArea, networkErrorArea, shareArea, successArea, shareFb, shareIns, shareInsStory, shareMore, shareWa, shareRightArea, shareRightLayout, shortIdText);
    }
    // getResourceName turns the int held in id into its resource name. For example, if only
    // loadingView is missing, id is 2131361995 here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name. Callers that want
    // to handle a layout mismatch from bind must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
