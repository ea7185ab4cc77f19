/*
 * Binds a LinearLayout-rooted layout containing a RecyclerView, an AccentColorSwipeRefreshLayout,
 * a LoadingView, three CardViews, a SimpleDraweeView and several text and image views, exposing
 * twenty-six typed public references. Callers can inflate with or without a parent; both paths end
 * in bind, which runs twenty-five child lookups in statement order and builds the binding only if
 * all of them succeed. The root itself is cast rather than looked up and is stored twice, as the
 * private root behind getRoot and as the public rootLayout field. A failed lookup throws
 * NullPointerException naming that resource, and later lookups are skipped.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;

public final class ScreenListBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the same object that bind also exposes through
   * rootLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final ImageView bottomImage;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final SimpleDraweeView draweeView;

  @NonNull
  public final CardView topCard;

  @NonNull
  public final FrameLayout emptyFrame;

  @NonNull
  public final AccentColorSwipeRefreshLayout refreshLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView subtitleText;

  /**
   * An alias of the root, set from the same cast value in bind.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final CardView bottomCard;

  @NonNull
  public final CardView sideCard;

  @NonNull
  public final TextView titleText;

  /**
   * The RecyclerView found by bind; this class only holds the reference and attaches no adapter or
   * layout manager.
   */
  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final View footerView;

  @NonNull
  public final ImageView footerImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  /**
   * The arguments are positional, and several share a type, such as the five trailing TextView
   * parameters, so the bind call must list them in exactly this order or views would land in the
   * wrong fields without any compile error.
   */
  private ScreenListBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarImage,
      @NonNull ImageView actionImage, @NonNull ImageView bottomImage,
      @NonNull LinearLayout buttonLayout, @NonNull LoadingView loadingView,
      @NonNull View dividerView, @NonNull ImageView iconImage,
      @NonNull SimpleDraweeView draweeView, @NonNull CardView topCard,
      @NonNull FrameLayout emptyFrame, @NonNull AccentColorSwipeRefreshLayout refreshLayout,
      @NonNull FrameLayout contentFrame, @NonNull TextView subtitleText,
      @NonNull LinearLayout rootLayout, @NonNull CardView bottomCard, @NonNull CardView sideCard,
      @NonNull TextView titleText, @NonNull RecyclerView listView, @NonNull View footerView,
      @NonNull ImageView footerImage, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView fourthText, @NonNull TextView fifthText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.actionImage = actionImage;
    this.bottomImage = bottomImage;
    this.buttonLayout = buttonLayout;
    this.loadingView = loadingView;
    this.dividerView = dividerView;
    this.iconImage = iconImage;
    this.draweeView = draweeView;
    this.topCard = topCard;
    this.emptyFrame = emptyFrame;
    this.refreshLayout = refreshLayout;
    this.contentFrame = contentFrame;
    this.subtitleText = subtitleText;
    this.rootLayout = rootLayout;
    this.bottomCard = bottomCard;
    this.sideCard = sideCard;
    this.titleText = titleText;
    this.listView = listView;
    this.footerView = footerView;
    this.footerImage = footerImage;
    this.contentLayout = contentLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root gets no layout parameters generated from a parent
   * and is never attached, because attachToParent is passed as false.
   */
  @NonNull
  public static ScreenListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the inflated root; a non-null parent
    // still supplies layout parameters, and attaching is done separately below.
    View root = inflater.inflate(2131558440, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenListBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first one missing is reported by its id.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break, with
    // id set to the value assigned just before the failed lookup.
    missingId: {
      id = 2131361913;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131361918;
      FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
      if (emptyFrame == null) {
        break missingId;
      }

      id = 2131361924;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The lookups follow the statement sequence rather than ascending id order, and that
      // sequence decides which id is reported when several views are absent.
      id = 2131361908;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131361939;
      CardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = 2131361951;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131361989;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = 2131362008;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131362042;
      SimpleDraweeView draweeView = ViewBindings.findChildViewById(rootView, id);
      if (draweeView == null) {
        break missingId;
      }

      id = 2131362045;
      CardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }

      id = 2131362053;
      ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage == null) {
        break missingId;
      }

      id = 2131362180;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362296;
      CardView sideCard = ViewBindings.findChildViewById(rootView, id);
      if (sideCard == null) {
        break missingId;
      }

      id = 2131362334;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131362353;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = 2131362789;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362824;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      // The root is cast after seventeen successful lookups; a root that is not a LinearLayout
      // throws ClassCastException here instead of the NullPointerException used for absent
      // children.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = 2131363135;
      ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
      if (footerImage == null) {
        break missingId;
      }

      id = 2131363763;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363815;
      AccentColorSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The five trailing text lookups share this pattern. If only thirdText is absent, firstText
      // and secondText are found, id then holds thirdText's id, and fourthText and fifthText are
      // never looked up.
      id = 2131363976;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131364049;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131364051;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = 2131364055;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = 2131364058;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      // rootLayout fills both the private root and the public rootLayout parameter; the other
      // arguments follow the constructor's parameter order, not the lookup order above.
      return new ScreenListBinding(rootLayout, avatarImage, actionImage, bottomImage,
          buttonLayout, loadingView, dividerView, iconImage, draweeView, topCard, emptyFrame,
          refreshLayout, contentFrame, subtitleText, rootLayout, bottomCard, sideCard, titleText,
          listView, footerView, footerImage, contentLayout, firstText, secondText, thirdText,
          fourthText, fifthText);
    }
    // getResourceName converts the id left by the failed lookup into a resource name, so the
    // message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
