/*
 * Holds typed references to the root and eleven child views of the share_loading_list layout, so
 * callers read fields instead of searching the tree. inflate creates the view tree and hands it to
 * bind, and bind can also be called directly on a tree inflated elsewhere. bind looks the children
 * up one by one in a fixed order and builds the binding only if every lookup succeeds. Otherwise
 * it throws for the first id it could not find. All references are final and set once in the
 * private constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.share_loading_list: a FrameLayout root and 11 required child views, looked up by
 * id.
 */
public final class LoadingListBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each declared type must match the view in the layout: findChildViewById is generic, so a view
   * of another class under the id fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameMiddle;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final ConstraintLayout layoutConstraint;

  @NonNull
  public final LinearLayout layoutLinear;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final TextView copyLink;

  @NonNull
  public final TextView stickerCode;

  @NonNull
  public final TextView loadingState;

  private LoadingListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameTop,
      @NonNull FrameLayout frameMiddle, @NonNull FrameLayout frameBottom,
      @NonNull ConstraintLayout layoutConstraint, @NonNull LinearLayout layoutLinear,
      @NonNull ImageView imageIcon, @NonNull TextView actionText,
      @NonNull RecyclerView recyclerList, @NonNull TextView copyLink,
      @NonNull TextView stickerCode, @NonNull TextView loadingState) {
    this.rootView = rootView;
    this.frameTop = frameTop;
    this.frameMiddle = frameMiddle;
    this.frameBottom = frameBottom;
    this.layoutConstraint = layoutConstraint;
    this.layoutLinear = layoutLinear;
    this.imageIcon = imageIcon;
    this.actionText = actionText;
    this.recyclerList = recyclerList;
    this.copyLink = copyLink;
    this.stickerCode = stickerCode;
    this.loadingState = loadingState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would make LayoutInflater return the parent instead of the
    // layout root, so the root is inflated detached and added by hand when requested. The parent
    // still supplies layout params for the root. parent must be non-null if attachToParent is
    // true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.share_loading_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingListBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each lookup sets id before searching, so on break id still holds the id that failed.
    // Example: if frame_top and frame_middle exist but frame_bottom does not, the block breaks at
    // the third step and the exception names frame_bottom; later ids are never checked.
    missingId: {
      id = R.id.frame_top;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.frame_middle;
      FrameLayout frameMiddle = ViewBindings.findChildViewById(rootView, id);
      if (frameMiddle == null) {
        break missingId;
      }

      id = R.id.frame_bottom;
      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = R.id.layout_constraint;
      ConstraintLayout layoutConstraint = ViewBindings.findChildViewById(rootView, id);
      if (layoutConstraint == null) {
        break missingId;
      }

      id = R.id.layout_linear;
      LinearLayout layoutLinear = ViewBindings.findChildViewById(rootView, id);
      if (layoutLinear == null) {
        break missingId;
      }

      id = R.id.image_icon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.recycler_list;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = R.id.copy_link;
      TextView copyLink = ViewBindings.findChildViewById(rootView, id);
      if (copyLink == null) {
        break missingId;
      }

      id = R.id.sticker_code;
      TextView stickerCode = ViewBindings.findChildViewById(rootView, id);
      if (stickerCode == null) {
        break missingId;
      }

      id = R.id.loading_state;
      TextView loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; the cast throws ClassCastException
      // if the root is not a FrameLayout.
      return new LoadingListBinding((FrameLayout) rootView, frameTop, frameMiddle, frameBottom,
          layoutConstraint, layoutLinear, imageIcon, actionText, recyclerList, copyLink,
          stickerCode, loadingState);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // ends with something like id/frame_bottom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
