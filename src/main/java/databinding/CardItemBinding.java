/*
 * Gives typed references to one sticker card's views: preview, counters, author, time and menu
 * button. Only bind is offered, so the caller inflates the view first, for example as a list item,
 * and binds the root it gets. bind looks up each required child in a fixed order and throws on the
 * first one missing, so a returned object always has every field set.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.dash_item_sticker: a FrameLayout root and 11 required child views, looked up by
 * id.
 */
public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final SimpleDraweeView stickerPreview;

  @NonNull
  public final ConstraintLayout rootCons;

  @NonNull
  public final LinearLayout countLayout;

  @NonNull
  public final TextView downloadCount;

  @NonNull
  public final TextView shareCount;

  @NonNull
  public final TextView downloadOnly;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView menuView;

  @NonNull
  public final FrameLayout menuBtn;

  /**
   * Private, and called only from bind with views that have already passed the null checks.
   */
  private CardItemBinding(@NonNull FrameLayout rootView, @NonNull CardView previewCard,
      @NonNull SimpleDraweeView stickerPreview, @NonNull ConstraintLayout rootCons,
      @NonNull LinearLayout countLayout, @NonNull TextView downloadCount,
      @NonNull TextView shareCount, @NonNull TextView downloadOnly, @NonNull TextView author,
      @NonNull TextView time, @NonNull ImageView menuView, @NonNull FrameLayout menuBtn) {
    this.rootView = rootView;
    this.previewCard = previewCard;
    this.stickerPreview = stickerPreview;
    this.rootCons = rootCons;
    this.countLayout = countLayout;
    this.downloadCount = downloadCount;
    this.shareCount = shareCount;
    this.downloadOnly = downloadOnly;
    this.author = author;
    this.time = time;
    this.menuView = menuView;
    this.menuBtn = menuBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a FrameLayout that already contains the card's children. Without an inflate
   * method, any LayoutInflater call is left to the caller.
   */
  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A missing view breaks out of this block with id still naming it; a complete pass returns
    // from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.preview_card;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      // The preview field is filled from the view whose id is avatar_image, so that id is the one
      // reported when the preview is missing.
      id = R.id.avatar_image;
      SimpleDraweeView stickerPreview = ViewBindings.findChildViewById(rootView, id);
      if (stickerPreview == null) {
        break missingId;
      }

      // This lookup searches the descendants of rootView, so a ConstraintLayout with this id must
      // sit inside the card; the root itself does not count.
      id = R.id.root_cons;
      ConstraintLayout rootCons = ViewBindings.findChildViewById(rootView, id);
      if (rootCons == null) {
        break missingId;
      }

      id = R.id.count_layout;
      LinearLayout countLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLayout == null) {
        break missingId;
      }

      id = R.id.download_count;
      TextView downloadCount = ViewBindings.findChildViewById(rootView, id);
      if (downloadCount == null) {
        break missingId;
      }

      id = R.id.share_count;
      TextView shareCount = ViewBindings.findChildViewById(rootView, id);
      if (shareCount == null) {
        break missingId;
      }

      id = R.id.download_only;
      TextView downloadOnly = ViewBindings.findChildViewById(rootView, id);
      if (downloadOnly == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.menu_view;
      ImageView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      FrameLayout menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      // The FrameLayout cast comes only after every lookup succeeds, so a root of another type
      // fails with a ClassCastException, not a missing-view message.
      return new CardItemBinding((FrameLayout) rootView, previewCard, stickerPreview, rootCons,
          countLayout, downloadCount, shareCount, downloadOnly, author, time, menuView, menuBtn);
    }
    // Reports the failed id by its full resource name, for example the package name, then id/,
    // then menu_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
