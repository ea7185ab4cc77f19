/*
 * Binds a ConstraintLayout item with twenty-one required children into public fields. They include
 * a SimpleDraweeView thumb, a RecyclerView, a LoadingView, an AppCompatImageView, a CardView,
 * several text views and a mix of FrameLayouts and ConstraintLayouts. Both inflate forms end in
 * the three-argument one, which inflates a fixed layout resource and calls bind. bind checks every
 * child in a fixed order and throws a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.loading.LoadingView;

public final class StickerItemBinding implements ViewBinding {
  public final ImageView actionIcon;

  public final ConstraintLayout panel;

  public final LoadingView loadingView;

  public final FrameLayout contentLayout;

  public final FrameLayout itemLayout;

  public final ImageView avatar;

  public final ConstraintLayout labelDecora;

  public final AppCompatImageView iconImage;

  public final TextView titleText;

  public final CardView cardView;

  public final TextView subtitleText;

  public final FrameLayout frameTop;

  public final FrameLayout overlayFrame;

  public final FrameLayout bottomFrame;

  public final ConstraintLayout footerLayout;

  public final SimpleDraweeView thumb;

  public final RecyclerView recycler;

  public final TextView infoText;

  public final ConstraintLayout bottomPanel;

  public final FrameLayout actionFrame;

  public final FrameLayout actionLayout;

  /**
   * Backs getRoot; set to the cast root view passed in by bind.
   */
  private final ConstraintLayout root;

  /**
   * Parameters follow bind's lookup order after the root, and each field is set from its own
   * argument.
   */
  private StickerItemBinding(ConstraintLayout rootView, ImageView actionIcon,
      ConstraintLayout panel, LoadingView loadingView, FrameLayout contentLayout,
      FrameLayout itemLayout, ImageView avatar, ConstraintLayout labelDecora,
      AppCompatImageView iconImage, TextView titleText, CardView cardView, TextView subtitleText,
      FrameLayout frameTop, FrameLayout overlayFrame, FrameLayout bottomFrame,
      ConstraintLayout footerLayout, SimpleDraweeView thumb, RecyclerView recycler,
      TextView infoText, ConstraintLayout bottomPanel, FrameLayout actionFrame,
      FrameLayout actionLayout) {
    this.root = rootView;
    this.actionIcon = actionIcon;
    this.panel = panel;
    this.loadingView = loadingView;
    this.contentLayout = contentLayout;
    this.itemLayout = itemLayout;
    this.avatar = avatar;
    this.labelDecora = labelDecora;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.cardView = cardView;
    this.subtitleText = subtitleText;
    this.frameTop = frameTop;
    this.overlayFrame = overlayFrame;
    this.bottomFrame = bottomFrame;
    this.footerLayout = footerLayout;
    this.thumb = thumb;
    this.recycler = recycler;
    this.infoText = infoText;
    this.bottomPanel = bottomPanel;
    this.actionFrame = actionFrame;
    this.actionLayout = actionLayout;
  }

  /**
   * Lookups run in the listed order, which is not sorted by id: itemLayout's 2131361908 comes
   * after contentLayout's 2131361927. So if both are missing, the message names contentLayout even
   * though itemLayout has the smaller id.
   */
  public static StickerItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131361913;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = 2131361916;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = 2131361924;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Checked fifth, after contentLayout, despite having the smallest id in this method. Moving
      // this block would change which id is reported when several views are absent.
      id = 2131361908;
      FrameLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = 2131362053;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = 2131362056;
      ConstraintLayout labelDecora = ViewBindings.findChildViewById(rootView, id);
      if (labelDecora == null) {
        break missingId;
      }

      id = 2131362193;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362373;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362374;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131362384;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362543;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = 2131363110;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = 2131363297;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = 2131363427;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363468;
      // Looked up as a SimpleDraweeView, so the child with this id must be that type for the
      // binding to hold it.
      SimpleDraweeView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = 2131363737;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = 2131363976;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = 2131363989;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = 2131364012;
      FrameLayout actionFrame = ViewBindings.findChildViewById(rootView, id);
      if (actionFrame == null) {
        break missingId;
      }

      id = 2131364013;
      FrameLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // The root is cast only here, after all twenty-one children are found. A root of the wrong
      // type therefore fails with ClassCastException, not with the missing-view message.
      return new StickerItemBinding((ConstraintLayout) rootView, actionIcon, panel, loadingView, contentLayout, itemLayout, avatar, labelDecora, iconImage, titleText, cardView, subtitleText, frameTop, overlayFrame, bottomFrame, footerLayout, thumb, recycler, infoText, bottomPanel, actionFrame, actionLayout);
    }
    // Reached only by a break; the id kept from the failed lookup is turned into its resource name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Forwards a null parent and no attachment, so the caller decides later where the returned root
   * goes.
   */
  public static StickerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the root joins parent before bind runs, so a bind failure leaves
   * the view already attached. A null parent with attachToParent true throws at addView.
   */
  public static StickerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558460, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
