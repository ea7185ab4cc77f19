/*
 * Binds a ConstraintLayout screen with twenty-one required child views, plus the root itself, into
 * public fields. The children include layouts, image and text views, three RecyclerViews, an
 * AppCompatEditText, a LoadingView and a CustomObteniaView. inflate builds the tree from a fixed
 * layout resource and hands it to bind. bind looks every child up in one fixed order and throws a
 * NullPointerException naming the first absent id. The root is stored twice: privately for getRoot
 * and publicly as panelTop.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.moudle.maker.obtenia.CustomObteniaView;

public final class ObteniaEditBinding implements ViewBinding {
  public final LinearLayout actionBar;

  public final ImageView badgeIcon;

  public final ConstraintLayout cardContainer;

  public final CardView cardView;

  public final ImageView closeIcon;

  public final ConstraintLayout container;

  public final TextView countText;

  public final LinearLayout footer;

  public final RecyclerView gridList;

  public final TextView hintText;

  public final ImageView icon;

  public final ConstraintLayout inputPanel;

  /**
   * Typed as AppCompatEditText, which extends EditText, so callers can read and set text and
   * listeners on it directly.
   */
  public final AppCompatEditText inputText;

  public final LoadingView loadingView;

  public final FrameLayout overlayFrame;

  public final ConstraintLayout panelBottom;

  /**
   * Not a looked-up child: bind casts the root view into this field, so it is the same object
   * getRoot returns.
   */
  public final ConstraintLayout panelTop;

  public final FrameLayout previewFrame;

  public final RecyclerView stickerList;

  public final RecyclerView textList;

  public final TextView titleText;

  /**
   * Exposed with its own CustomObteniaView type, so callers can use its methods without a cast.
   */
  public final CustomObteniaView animTextView;

  /**
   * Backs getRoot; in this class it holds the same ConstraintLayout as panelTop.
   */
  private final ConstraintLayout root;

  /**
   * Takes the root first and then the views in bind's lookup order, with panelTop placed between
   * closeIcon and icon. Each field is assigned from its own argument.
   */
  private ObteniaEditBinding(ConstraintLayout rootView, ConstraintLayout cardContainer,
      ConstraintLayout container, ImageView badgeIcon, FrameLayout overlayFrame,
      LoadingView loadingView, FrameLayout previewFrame, CustomObteniaView animTextView,
      LinearLayout actionBar, ImageView closeIcon, ConstraintLayout panelTop, ImageView icon,
      RecyclerView gridList, RecyclerView stickerList, LinearLayout footer, TextView hintText,
      ConstraintLayout panelBottom, RecyclerView textList, CardView cardView,
      ConstraintLayout inputPanel, AppCompatEditText inputText, TextView titleText,
      TextView countText) {
    this.root = rootView;
    this.cardContainer = cardContainer;
    this.container = container;
    this.badgeIcon = badgeIcon;
    this.overlayFrame = overlayFrame;
    this.loadingView = loadingView;
    this.previewFrame = previewFrame;
    this.animTextView = animTextView;
    this.actionBar = actionBar;
    this.closeIcon = closeIcon;
    this.panelTop = panelTop;
    this.icon = icon;
    this.gridList = gridList;
    this.stickerList = stickerList;
    this.footer = footer;
    this.hintText = hintText;
    this.panelBottom = panelBottom;
    this.textList = textList;
    this.cardView = cardView;
    this.inputPanel = inputPanel;
    this.inputText = inputText;
    this.titleText = titleText;
    this.countText = countText;
  }

  /**
   * The twenty-one lookups run in ascending id order, from 2131361911 to 2131364057, and stop at
   * the first null. The order only decides which id the error names. For example, if both hintText
   * and countText are missing, the message names hintText, and the later lookups never run.
   */
  public static ObteniaEditBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131361911;
      ConstraintLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = 2131361912;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131361913;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = 2131361918;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = 2131361924;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
      if (previewFrame == null) {
        break missingId;
      }

      id = 2131361990;
      CustomObteniaView animTextView = ViewBindings.findChildViewById(rootView, id);
      if (animTextView == null) {
        break missingId;
      }

      id = 2131362174;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = 2131362194;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // The cast sits midway through the lookups. A root that is not a ConstraintLayout throws
      // ClassCastException once the first nine lookups have passed, before icon and the rest are
      // searched.
      ConstraintLayout panelTop = (ConstraintLayout) rootView;

      id = 2131362318;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362422;
      RecyclerView gridList = ViewBindings.findChildViewById(rootView, id);
      if (gridList == null) {
        break missingId;
      }

      id = 2131362516;
      RecyclerView stickerList = ViewBindings.findChildViewById(rootView, id);
      if (stickerList == null) {
        break missingId;
      }

      id = 2131362740;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = 2131363214;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131363766;
      ConstraintLayout panelBottom = ViewBindings.findChildViewById(rootView, id);
      if (panelBottom == null) {
        break missingId;
      }

      id = 2131363790;
      RecyclerView textList = ViewBindings.findChildViewById(rootView, id);
      if (textList == null) {
        break missingId;
      }

      id = 2131363893;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131363897;
      ConstraintLayout inputPanel = ViewBindings.findChildViewById(rootView, id);
      if (inputPanel == null) {
        break missingId;
      }

      id = 2131363911;
      AppCompatEditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = 2131364053;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364057;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }
      // The cast root goes in both as the binding root and as panelTop, so getRoot() and panelTop
      // refer to one view.
      return new ObteniaEditBinding(panelTop, cardContainer, container, badgeIcon, overlayFrame,
          loadingView, previewFrame, animTextView, actionBar, closeIcon, panelTop, icon, gridList,
          stickerList, footer, hintText, panelBottom, textList, cardView, inputPanel, inputText,
          titleText, countText);
    }
    // Reached only by a break; the id left by the failed step becomes the resource name in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates the fixed layout unattached, optionally adds it to parent, then binds. A missing
   * child therefore surfaces as bind's NullPointerException after the view may already be in
   * parent. attachToParent must be false when parent is null, since addView would be called on it.
   */
  public static ObteniaEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558608, parent, false);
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
