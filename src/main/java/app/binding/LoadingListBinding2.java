/*
 * Binds a FrameLayout-rooted layout with several frames, a loading view, text views, an icon,
 * layout containers and a RecyclerView. inflate inflates the layout resource and passes the root
 * to bind; bind can also be called on a root inflated elsewhere. bind finds the children in a
 * fixed order and calls the private constructor only if none is missing, throwing with the missing
 * child's resource name otherwise.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Built only by bind; the fields never change once assigned, and getRoot returns the same root
 * every time.
 */
public final class LoadingListBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final FrameLayout frameContent;

  /**
   * The lookup casts to LoadingView, so a view of a different class at this id throws
   * ClassCastException inside bind.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final ConstraintLayout layoutConstraint;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout layoutLinear;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final FrameLayout frameMiddle;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView actionText;

  /**
   * Stores the arguments without checks; bind has already rejected any missing child.
   */
  private LoadingListBinding2(@NonNull FrameLayout rootView, @NonNull FrameLayout frameTop,
      @NonNull FrameLayout frameBottom, @NonNull FrameLayout frameContent,
      @NonNull LoadingView loadingView, @NonNull ImageView imageIcon,
      @NonNull ConstraintLayout layoutConstraint, @NonNull TextView titleText,
      @NonNull LinearLayout layoutLinear, @NonNull TextView footerText,
      @NonNull FrameLayout frameMiddle, @NonNull RecyclerView recyclerList,
      @NonNull TextView subtitleText, @NonNull TextView actionText) {
    this.rootView = rootView;
    this.frameTop = frameTop;
    this.frameBottom = frameBottom;
    this.frameContent = frameContent;
    this.loadingView = loadingView;
    this.imageIcon = imageIcon;
    this.layoutConstraint = layoutConstraint;
    this.titleText = titleText;
    this.layoutLinear = layoutLinear;
    this.footerText = footerText;
    this.frameMiddle = frameMiddle;
    this.recyclerList = recyclerList;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload: pass null and false for a detached root. A true attachToParent
   * needs a non-null parent, and the root is attached before bind runs.
   */
  @NonNull
  public static LoadingListBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the inflated root; the parent, when
    // present, only supplies its layout params.
    View root = inflater.inflate(2131558573, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a FrameLayout, since it is cast in the final constructor call.
   */
  @NonNull
  public static LoadingListBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // id tracks the current lookup; if frameContent is missing after frameTop and frameBottom
      // are found, the message names frameContent's resource.
      id = 2131361919;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = 2131361923;
      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = 2131361962;
      FrameLayout frameContent = ViewBindings.findChildViewById(rootView, id);
      if (frameContent == null) {
        break missingId;
      }

      id = 2131361995;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131362193;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = 2131362256;
      ConstraintLayout layoutConstraint = ViewBindings.findChildViewById(rootView, id);
      if (layoutConstraint == null) {
        break missingId;
      }

      id = 2131362276;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362827;
      LinearLayout layoutLinear = ViewBindings.findChildViewById(rootView, id);
      if (layoutLinear == null) {
        break missingId;
      }

      id = 2131362836;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363334;
      FrameLayout frameMiddle = ViewBindings.findChildViewById(rootView, id);
      if (frameMiddle == null) {
        break missingId;
      }

      id = 2131363532;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = 2131363724;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363952;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The order must match the constructor, since the FrameLayout and TextView arguments are
      // interchangeable by type and a swap would compile.
      return new LoadingListBinding2((FrameLayout) rootView, frameTop, frameBottom, frameContent,
          loadingView, imageIcon, layoutConstraint, titleText, layoutLinear, footerText,
          frameMiddle, recyclerList, subtitleText, actionText);
    }
    // An id unknown to the resources makes getResourceName throw Resources.NotFoundException
    // before this message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
