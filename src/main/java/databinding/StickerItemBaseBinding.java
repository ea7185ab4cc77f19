/*
 * Holds the views of one sticker item under a FrameLayout root: an avatar, count texts, author and
 * time texts, a menu button, flag and play icons, and a thumbnail. Only bind is offered, so the
 * caller inflates the item layout itself and passes its root in. bind checks the thirteen children
 * one by one in a fixed order and stops at the first missing one, so either every public field is
 * set or no binding is created.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.dash_item_sticker: a FrameLayout root and 13 required child views, looked up by
 * id.
 */
public final class StickerItemBaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarImage;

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

  @NonNull
  public final ImageView hdFlag;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView thumbImage;

  /**
   * Only bind calls this constructor, and it does so only after every lookup has succeeded, so no
   * argument is ever null.
   */
  private StickerItemBaseBinding(@NonNull FrameLayout rootView,
      @NonNull SimpleDraweeView avatarImage, @NonNull LinearLayout countLayout,
      @NonNull TextView downloadCount, @NonNull TextView shareCount,
      @NonNull TextView downloadOnly, @NonNull TextView author, @NonNull TextView time,
      @NonNull ImageView menuView, @NonNull FrameLayout menuBtn, @NonNull ImageView hdFlag,
      @NonNull ImageView moreIcon, @NonNull ImageView playIcon, @NonNull ImageView thumbImage) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.countLayout = countLayout;
    this.downloadCount = downloadCount;
    this.shareCount = shareCount;
    this.downloadOnly = downloadOnly;
    this.author = author;
    this.time = time;
    this.menuView = menuView;
    this.menuBtn = menuBtn;
    this.hdFlag = hdFlag;
    this.moreIcon = moreIcon;
    this.playIcon = playIcon;
    this.thumbImage = thumbImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches the children of rootView by id. A view that has the right id but a
   * different class than the local it is assigned to fails at that assignment with a
   * ClassCastException, not with the missing-id exception.
   */
  @NonNull
  public static StickerItemBaseBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      // The order matters only for the error: if both avatar_image and thumb_image are absent, the
      // exception names avatar_image, because the block is left at the first null.
      id = R.id.avatar_image;
      SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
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

      id = R.id.hd_flag;
      ImageView hdFlag = ViewBindings.findChildViewById(rootView, id);
      if (hdFlag == null) {
        break missingId;
      }

      id = R.id.more_icon;
      ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // This is the last check: reaching the constructor below means all thirteen lookups returned
      // a view.
      id = R.id.thumb_image;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws instead of the missing-id
      // exception.
      return new StickerItemBaseBinding((FrameLayout) rootView, avatarImage, countLayout,
          downloadCount, shareCount, downloadOnly, author, time, menuView, menuBtn, hdFlag,
          moreIcon, playIcon, thumbImage);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message names the view rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
