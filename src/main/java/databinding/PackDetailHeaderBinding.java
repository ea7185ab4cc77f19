/*
 * Binds the pack_detail_header layout: a LinearLayout root and twelve child views, including a
 * ConnectWABanner and a RecyclerView, each found by id. inflate creates the tree and passes it to
 * bind. bind checks the ids in a fixed order from pack_name to related_title and throws on the
 * first one absent, so a binding exists only when all twelve are present. The fields are final and
 * public, assigned once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.ConnectWABanner;

/**
 * Binds R.layout.pack_detail_header: a LinearLayout root and 12 required child views, looked up by
 * id.
 */
public final class PackDetailHeaderBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; bind casts the given view to LinearLayout, so a root of
   * another type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView packName;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView stickerCount;

  @NonNull
  public final TextView downloadCount;

  @NonNull
  public final ConnectWABanner connectBanner;

  @NonNull
  public final RecyclerView stickerList;

  /**
   * seeMoreContainer, seeMore, seeMoreText, seeMoreArrow and seeMoreGradient are each looked up by
   * their own id from the root, not from one another, so how they nest in the layout does not
   * change how they are found.
   */
  @NonNull
  public final FrameLayout seeMoreContainer;

  @NonNull
  public final LinearLayout seeMore;

  @NonNull
  public final TextView seeMoreText;

  @NonNull
  public final ImageView seeMoreArrow;

  /**
   * Typed as View, so the lookup accepts any view class under R.id.see_more_gradient.
   */
  @NonNull
  public final View seeMoreGradient;

  @NonNull
  public final TextView relatedTitle;

  private PackDetailHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView packName,
      @NonNull TextView author, @NonNull TextView stickerCount, @NonNull TextView downloadCount,
      @NonNull ConnectWABanner connectBanner, @NonNull RecyclerView stickerList,
      @NonNull FrameLayout seeMoreContainer, @NonNull LinearLayout seeMore,
      @NonNull TextView seeMoreText, @NonNull ImageView seeMoreArrow,
      @NonNull View seeMoreGradient, @NonNull TextView relatedTitle) {
    this.rootView = rootView;
    this.packName = packName;
    this.author = author;
    this.stickerCount = stickerCount;
    this.downloadCount = downloadCount;
    this.connectBanner = connectBanner;
    this.stickerList = stickerList;
    this.seeMoreContainer = seeMoreContainer;
    this.seeMore = seeMore;
    this.seeMoreText = seeMoreText;
    this.seeMoreArrow = seeMoreArrow;
    this.seeMoreGradient = seeMoreGradient;
    this.relatedTitle = relatedTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view equal to the layout root; with attach true,
    // LayoutInflater would return the parent instead. The parent still provides layout params.
    // addView then attaches the root when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pack_detail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackDetailHeaderBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id always names the lookup currently being tried, and break exits the block with that value.
    // Example: if the first five views resolve but sticker_list is absent, the sixth step breaks
    // and the message names sticker_list.
    missingId: {
      id = R.id.pack_name;
      TextView packName = ViewBindings.findChildViewById(rootView, id);
      if (packName == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.sticker_count;
      TextView stickerCount = ViewBindings.findChildViewById(rootView, id);
      if (stickerCount == null) {
        break missingId;
      }

      id = R.id.download_count;
      TextView downloadCount = ViewBindings.findChildViewById(rootView, id);
      if (downloadCount == null) {
        break missingId;
      }

      id = R.id.connect_banner;
      ConnectWABanner connectBanner = ViewBindings.findChildViewById(rootView, id);
      if (connectBanner == null) {
        break missingId;
      }

      id = R.id.sticker_list;
      RecyclerView stickerList = ViewBindings.findChildViewById(rootView, id);
      if (stickerList == null) {
        break missingId;
      }

      id = R.id.see_more_container;
      FrameLayout seeMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreContainer == null) {
        break missingId;
      }

      id = R.id.see_more;
      LinearLayout seeMore = ViewBindings.findChildViewById(rootView, id);
      if (seeMore == null) {
        break missingId;
      }

      id = R.id.see_more_text;
      TextView seeMoreText = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreText == null) {
        break missingId;
      }

      id = R.id.see_more_arrow;
      ImageView seeMoreArrow = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreArrow == null) {
        break missingId;
      }

      id = R.id.see_more_gradient;
      View seeMoreGradient = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreGradient == null) {
        break missingId;
      }

      id = R.id.related_title;
      TextView relatedTitle = ViewBindings.findChildViewById(rootView, id);
      if (relatedTitle == null) {
        break missingId;
      }

      // Every argument is non-null here because any null lookup led to a break. Arguments must
      // follow the parameter order of the private constructor.
      return new PackDetailHeaderBinding((LinearLayout) rootView, packName, author, stickerCount,
          downloadCount, connectBanner, stickerList, seeMoreContainer, seeMore, seeMoreText,
          seeMoreArrow, seeMoreGradient, relatedTitle);
    }
    // getResourceName maps the id back to a full resource name of the form package:id/sticker_list
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
