/*
 * Wraps the view tree inflated from the activity_pack_detail layout in one object whose final
 * fields hold typed references to the layout's child views, so callers reach them without repeated
 * findViewById calls. Control enters through either inflate method or directly through bind.
 * inflate builds the tree and hands its root to bind, which resolves each child by id in a fixed
 * order and only then calls the private constructor. A binding therefore exists only when every
 * looked-up view was found; bind throws instead of returning a partial object, and nothing is
 * reassigned afterwards.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.detail.view.PackOperateHeader1View;
import com.bratelio.sticker.widgets.ProgressBtn;

/**
 * Implements the androidx ViewBinding contract, whose one required method is getRoot; every other
 * member here serves to build or expose the bound views. Outside code cannot create instances with
 * new, since the only constructor is private and reached only through bind.
 */
public final class PackDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot; bind stores the very
   * view it was given, cast to FrameLayout, so this is the same instance that was passed to bind.
   */
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final FrameLayout badgeFrame;

  /**
   * Typed as ProgressBtn because bind assigns the lookup result to a ProgressBtn variable; if the
   * view carrying this id is of another class, the generic findChildViewById call fails with a
   * ClassCastException at that assignment instead of the missing-view error.
   */
  @NonNull
  public final ProgressBtn primaryButton;

  @NonNull
  public final CardView topCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final TextView collapsedTitle;

  @NonNull
  public final TextView expandedTitle;

  @NonNull
  public final AppCompatImageView shareIcon;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final LinearLayout secondaryRow;

  @NonNull
  public final ProgressBtn secondaryButton;

  /**
   * Held as a plain View, so only View methods are usable without a cast; the lookup for it
   * accepts any view class that carries the matching id.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ProgressBtn tertiaryButton;

  @NonNull
  public final LinearLayout chipRow;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView countText;

  @NonNull
  public final FrameLayout mediaFrame;

  @NonNull
  public final ConstraintLayout detailLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final PackOperateHeader1View packHeader;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final LinearLayout emptyRow;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final View shadowView;

  @NonNull
  public final ProgressBtn actionButton;

  @NonNull
  public final LinearLayout stickerRow;

  @NonNull
  public final ImageView stickerIcon;

  @NonNull
  public final ProgressBtn downloadButton;

  @NonNull
  public final ProgressBtn shareButton;

  @NonNull
  public final TextView priceText;

  /**
   * SimpleDraweeView comes from the Fresco image library; the binding only exposes the reference,
   * and nothing here loads an image into it.
   */
  @NonNull
  public final SimpleDraweeView avatarImage;

  @NonNull
  public final CardView bottomCard;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView reviewText;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final ProgressBtn favoriteButton;

  @NonNull
  public final TextView tagText;

  /**
   * Only the RecyclerView reference is stored; no adapter or layout manager is set in this code,
   * so items appear only once some caller configures the list.
   */
  @NonNull
  public final RecyclerView stickerList;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final ProgressBtn openButton;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final CardView sideCard;

  @NonNull
  public final TextView viewsText;

  @NonNull
  public final TextView likesText;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ProgressBtn cancelButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView previewIcon;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout shadowFrame;

  @NonNull
  public final FrameLayout scrimFrame;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final SimpleDraweeView bannerImage;

  @NonNull
  public final SimpleDraweeView iconImage;

  @NonNull
  public final CardView innerCard;

  @NonNull
  public final CardView outerCard;

  /**
   * Private so that only bind, after confirming each view is non-null, can create a binding.
   * Parameters follow the field declaration order, and because many neighbouring parameters share
   * a type, a swapped pair here or in the call inside bind would still compile while wiring views
   * to the wrong fields.
   */
  private PackDetailBinding(@NonNull FrameLayout rootFrame, @NonNull FrameLayout contentFrame,
      @NonNull LoadingView loadingView, @NonNull FrameLayout overlayFrame,
      @NonNull FrameLayout badgeFrame, @NonNull ProgressBtn primaryButton,
      @NonNull CardView topCard, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull LinearLayout actionRow, @NonNull AppBarLayout appBar, @NonNull TextView headerText,
      @NonNull ImageView coverImage, @NonNull ConstraintLayout infoLayout,
      @NonNull TextView infoText, @NonNull AppCompatImageView backIcon,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull TextView collapsedTitle,
      @NonNull TextView expandedTitle, @NonNull AppCompatImageView shareIcon,
      @NonNull FrameLayout footerFrame, @NonNull FrameLayout bottomFrame,
      @NonNull LinearLayout buttonRow, @NonNull LinearLayout secondaryRow,
      @NonNull ProgressBtn secondaryButton, @NonNull View dividerView,
      @NonNull TextView captionText, @NonNull ProgressBtn tertiaryButton,
      @NonNull LinearLayout chipRow, @NonNull ImageView thumbImage, @NonNull TextView countText,
      @NonNull FrameLayout mediaFrame, @NonNull ConstraintLayout detailLayout,
      @NonNull ConstraintLayout headerLayout, @NonNull PackOperateHeader1View packHeader,
      @NonNull TextView nameText, @NonNull TextView authorText, @NonNull FrameLayout listFrame,
      @NonNull LinearLayout emptyRow, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull View shadowView, @NonNull ProgressBtn actionButton,
      @NonNull LinearLayout stickerRow, @NonNull ImageView stickerIcon,
      @NonNull ProgressBtn downloadButton, @NonNull ProgressBtn shareButton,
      @NonNull TextView priceText, @NonNull SimpleDraweeView avatarImage,
      @NonNull CardView bottomCard, @NonNull TextView ratingText, @NonNull TextView reviewText,
      @NonNull AppCompatImageView closeIcon, @NonNull ProgressBtn favoriteButton,
      @NonNull TextView tagText, @NonNull RecyclerView stickerList, @NonNull TextView sizeText,
      @NonNull ProgressBtn openButton, @NonNull TextView dateText, @NonNull CardView sideCard,
      @NonNull TextView viewsText, @NonNull TextView likesText, @NonNull ImageView playIcon,
      @NonNull TextView durationText, @NonNull ProgressBtn cancelButton,
      @NonNull TextView statusText, @NonNull ImageView previewIcon, @NonNull TextView hintText,
      @NonNull ImageView arrowIcon, @NonNull TextView labelText,
      @NonNull ConstraintLayout footerLayout, @NonNull FrameLayout shadowFrame,
      @NonNull FrameLayout scrimFrame, @NonNull ImageView logoIcon,
      @NonNull SimpleDraweeView bannerImage, @NonNull SimpleDraweeView iconImage,
      @NonNull CardView innerCard, @NonNull CardView outerCard) {
    // Plain field copies with no checks of their own; the non-null guarantee rests entirely on
    // bind having rejected any missing view before calling in.
    this.rootFrame = rootFrame;
    this.contentFrame = contentFrame;
    this.loadingView = loadingView;
    this.overlayFrame = overlayFrame;
    this.badgeFrame = badgeFrame;
    this.primaryButton = primaryButton;
    this.topCard = topCard;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionRow = actionRow;
    this.appBar = appBar;
    this.headerText = headerText;
    this.coverImage = coverImage;
    this.infoLayout = infoLayout;
    this.infoText = infoText;
    this.backIcon = backIcon;
    this.collapsingToolbar = collapsingToolbar;
    this.collapsedTitle = collapsedTitle;
    this.expandedTitle = expandedTitle;
    this.shareIcon = shareIcon;
    this.footerFrame = footerFrame;
    this.bottomFrame = bottomFrame;
    this.buttonRow = buttonRow;
    this.secondaryRow = secondaryRow;
    this.secondaryButton = secondaryButton;
    this.dividerView = dividerView;
    this.captionText = captionText;
    this.tertiaryButton = tertiaryButton;
    this.chipRow = chipRow;
    this.thumbImage = thumbImage;
    this.countText = countText;
    this.mediaFrame = mediaFrame;
    this.detailLayout = detailLayout;
    this.headerLayout = headerLayout;
    this.packHeader = packHeader;
    this.nameText = nameText;
    this.authorText = authorText;
    this.listFrame = listFrame;
    this.emptyRow = emptyRow;
    this.coordinatorLayout = coordinatorLayout;
    this.shadowView = shadowView;
    this.actionButton = actionButton;
    this.stickerRow = stickerRow;
    this.stickerIcon = stickerIcon;
    this.downloadButton = downloadButton;
    this.shareButton = shareButton;
    this.priceText = priceText;
    this.avatarImage = avatarImage;
    this.bottomCard = bottomCard;
    this.ratingText = ratingText;
    this.reviewText = reviewText;
    this.closeIcon = closeIcon;
    this.favoriteButton = favoriteButton;
    this.tagText = tagText;
    this.stickerList = stickerList;
    this.sizeText = sizeText;
    this.openButton = openButton;
    this.dateText = dateText;
    this.sideCard = sideCard;
    this.viewsText = viewsText;
    this.likesText = likesText;
    this.playIcon = playIcon;
    this.durationText = durationText;
    this.cancelButton = cancelButton;
    this.statusText = statusText;
    this.previewIcon = previewIcon;
    this.hintText = hintText;
    this.arrowIcon = arrowIcon;
    this.labelText = labelText;
    this.footerLayout = footerLayout;
    this.shadowFrame = shadowFrame;
    this.scrimFrame = scrimFrame;
    this.logoIcon = logoIcon;
    this.bannerImage = bannerImage;
    this.iconImage = iconImage;
    this.innerCard = innerCard;
    // outerCard is also the last lookup in bind, so field order, parameter order and lookup order
    // line up one to one; keeping them aligned makes a missing or extra view easy to spot when the
    // layout changes.
    this.outerCard = outerCard;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower return type FrameLayout, which Java allows for
   * overriding methods, so callers holding this class get the root without a cast, while code that
   * only sees ViewBinding still gets a View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same stored root on every call; no inflation or lookup happens here.
    return rootFrame;
  }

  /**
   * Form for the case with no parent: it passes a null parent with attachToParent false, which
   * satisfies the three-argument method's requirement that attaching needs a parent.
   */
  @NonNull
  public static PackDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build layout parameters for the root, so the
    // root's layout_width and layout_height attributes take effect only once some container adds
    // the view and supplies its own parameters.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one call; parent may be null only when attachToParent is
   * false, because the attach branch calls parent.addView directly.
   */
  @NonNull
  public static PackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false for attachToRoot lets LayoutInflater build the root's
    // layout parameters from parent's type without attaching it yet. The returned view is then the
    // layout's own root rather than parent, which bind needs, since it casts the view it receives
    // to FrameLayout.
    View root = inflater.inflate(R.layout.activity_pack_detail, parent, false);
    // Attaching happens only after inflation, so the root keeps the layout parameters generated
    // above; bind does not depend on attachment, only on the child views being present under the
    // root.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path through inflate ends in bind, so a layout lacking any expected id makes inflate
    // throw after the view has been inflated and, when attachToParent is true, already added to
    // parent.
    return bind(root);
  }

  /**
   * Builds a binding from a tree inflated elsewhere. rootView must be a FrameLayout, because it is
   * cast to one after all lookups succeed; a root of another class fails with a ClassCastException
   * rather than the missing-view message.
   */
  @NonNull
  public static PackDetailBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends the search and is reported.
    int id;
    // The labeled block is left with break as soon as a lookup returns null; the only normal exit
    // is the return at its end, so code after the block runs only for a missing view. id is set
    // before each lookup so that, after a break, it still holds the id that failed.
    missingId: {
      // findChildViewById searches the descendants of rootView, not rootView itself, so an id
      // carried only by the root counts as missing here. Lookups run in field order, and if
      // several views are absent, only the first in this order is reported.
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.badge_frame;
      FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = R.id.primary_button;
      ProgressBtn primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.top_card;
      CardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      // The search covers the whole subtree, so app_bar is found at whatever depth the layout
      // nests it; moving it deeper in the layout needs no change here.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.collapsed_title;
      TextView collapsedTitle = ViewBindings.findChildViewById(rootView, id);
      if (collapsedTitle == null) {
        break missingId;
      }

      id = R.id.expanded_title;
      TextView expandedTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandedTitle == null) {
        break missingId;
      }

      id = R.id.share_icon;
      AppCompatImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.footer_frame;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
      if (footerFrame == null) {
        break missingId;
      }

      id = R.id.bottom_frame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.secondary_row;
      LinearLayout secondaryRow = ViewBindings.findChildViewById(rootView, id);
      if (secondaryRow == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      ProgressBtn secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Declared as View, this step checks only presence; any view class carrying this id is
      // accepted.
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.tertiary_button;
      ProgressBtn tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.chip_row;
      LinearLayout chipRow = ViewBindings.findChildViewById(rootView, id);
      if (chipRow == null) {
        break missingId;
      }

      id = R.id.thumb_image;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.media_frame;
      FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFrame == null) {
        break missingId;
      }

      id = R.id.detail_layout;
      ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.pack_header;
      PackOperateHeader1View packHeader = ViewBindings.findChildViewById(rootView, id);
      if (packHeader == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.list_frame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.empty_row;
      LinearLayout emptyRow = ViewBindings.findChildViewById(rootView, id);
      if (emptyRow == null) {
        break missingId;
      }

      // Because the search starts below rootView, the coordinator layout must sit inside the
      // FrameLayout root rather than be the root itself, or this step breaks out as missing.
      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.action_button;
      ProgressBtn actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.sticker_row;
      LinearLayout stickerRow = ViewBindings.findChildViewById(rootView, id);
      if (stickerRow == null) {
        break missingId;
      }

      id = R.id.sticker_icon;
      ImageView stickerIcon = ViewBindings.findChildViewById(rootView, id);
      if (stickerIcon == null) {
        break missingId;
      }

      id = R.id.download_button;
      ProgressBtn downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ProgressBtn shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.bottom_card;
      CardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }

      id = R.id.rating_text;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.review_text;
      TextView reviewText = ViewBindings.findChildViewById(rootView, id);
      if (reviewText == null) {
        break missingId;
      }

      id = R.id.close_icon;
      AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      ProgressBtn favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.tag_text;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      // Only presence is checked; the list's adapter and contents are not inspected, so an empty
      // RecyclerView binds normally.
      id = R.id.sticker_list;
      RecyclerView stickerList = ViewBindings.findChildViewById(rootView, id);
      if (stickerList == null) {
        break missingId;
      }

      id = R.id.size_text;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.open_button;
      ProgressBtn openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.side_card;
      CardView sideCard = ViewBindings.findChildViewById(rootView, id);
      if (sideCard == null) {
        break missingId;
      }

      id = R.id.views_text;
      TextView viewsText = ViewBindings.findChildViewById(rootView, id);
      if (viewsText == null) {
        break missingId;
      }

      id = R.id.likes_text;
      TextView likesText = ViewBindings.findChildViewById(rootView, id);
      if (likesText == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      ProgressBtn cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.preview_icon;
      ImageView previewIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewIcon == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.shadow_frame;
      FrameLayout shadowFrame = ViewBindings.findChildViewById(rootView, id);
      if (shadowFrame == null) {
        break missingId;
      }

      id = R.id.scrim_frame;
      FrameLayout scrimFrame = ViewBindings.findChildViewById(rootView, id);
      if (scrimFrame == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.banner_image;
      SimpleDraweeView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.icon_image;
      SimpleDraweeView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.inner_card;
      CardView innerCard = ViewBindings.findChildViewById(rootView, id);
      if (innerCard == null) {
        break missingId;
      }

      // Last lookup; passing this check means every id above was found, and id is not read again
      // on the success path.
      id = R.id.outer_card;
      CardView outerCard = ViewBindings.findChildViewById(rootView, id);
      if (outerCard == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after all lookups, so a wrong root class is
      // detected last. Arguments must match the constructor's parameter order exactly, since
      // same-typed neighbours could be swapped without a compile error.
      return new PackDetailBinding((FrameLayout) rootView, contentFrame, loadingView, overlayFrame,
          badgeFrame, primaryButton, topCard, titleText, subtitleText, actionRow, appBar,
          headerText, coverImage, infoLayout, infoText, backIcon, collapsingToolbar, collapsedTitle,
          expandedTitle, shareIcon, footerFrame, bottomFrame, buttonRow, secondaryRow,
          secondaryButton, dividerView, captionText, tertiaryButton, chipRow, thumbImage, countText,
          mediaFrame, detailLayout, headerLayout, packHeader, nameText, authorText, listFrame,
          emptyRow, coordinatorLayout, shadowView, actionButton, stickerRow, stickerIcon,
          downloadButton, shareButton, priceText, avatarImage, bottomCard, ratingText, reviewText,
          closeIcon, favoriteButton, tagText, stickerList, sizeText, openButton, dateText, sideCard,
          viewsText, likesText, playIcon, durationText, cancelButton, statusText, previewIcon,
          hintText, arrowIcon, labelText, footerLayout, shadowFrame, scrimFrame, logoIcon,
          bannerImage, iconImage, innerCard, outerCard);
    }
    // Reached only through a break, so id names the first missing view; getResourceName turns the
    // number into the package:type/entry form, so the message names the layout entry instead of a
    // raw integer.
    String resourceName = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the method's @NonNull contract, so no caller ever
    // receives a partial binding; the inflated tree is left as it is, and if inflate already
    // attached it to a parent, it stays there.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
