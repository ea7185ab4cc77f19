/*
 * Binds a view tree with a FrameLayout root to a LoadingView, two cards, two NestedScrollViews, a
 * RecyclerView, several LinearLayout and FrameLayout containers, a plain View and an ImageView.
 * inflate creates the tree unattached and hands the root to bind. bind resolves twelve children by
 * id, then builds the binding through the private constructor. bodyFrame is not a separate child:
 * bind fills it from the root itself, so bodyFrame and getRoot() return the same FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calrolin.uikit.widget.loading.LoadingView;

public final class ScrollCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Declared as MaterialCardView, so a different view type at this id fails with
   * ClassCastException at the assignment in bind, not with the missing-view message.
   */
  @NonNull
  public final MaterialCardView primaryCard;

  @NonNull
  public final NestedScrollView primaryScroll;

  @NonNull
  public final LinearLayout sectionLayout;

  @NonNull
  public final CardView summaryCard;

  /**
   * Typed as plain View, so any view class at this id is accepted.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final NestedScrollView secondaryScroll;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final FrameLayout bodyFrame;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView closeIcon;

  /**
   * Takes fourteen parameters, several of the same type, so the order here must match the
   * constructor call in bind exactly.
   */
  private ScrollCardBinding(@NonNull FrameLayout rootView, @NonNull LoadingView loadingView,
                            @NonNull MaterialCardView primaryCard,
                            @NonNull NestedScrollView primaryScroll,
                            @NonNull LinearLayout sectionLayout, @NonNull CardView summaryCard,
                            @NonNull View dividerView, @NonNull NestedScrollView secondaryScroll,
                            @NonNull RecyclerView recyclerView, @NonNull FrameLayout footerFrame,
                            @NonNull LinearLayout actionLayout, @NonNull FrameLayout bodyFrame,
                            @NonNull LinearLayout bottomLayout, @NonNull ImageView closeIcon) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.primaryCard = primaryCard;
    this.primaryScroll = primaryScroll;
    this.sectionLayout = sectionLayout;
    this.summaryCard = summaryCard;
    this.dividerView = dividerView;
    this.secondaryScroll = secondaryScroll;
    this.recyclerView = recyclerView;
    this.footerFrame = footerFrame;
    this.actionLayout = actionLayout;
    this.bodyFrame = bodyFrame;
    this.bottomLayout = bottomLayout;
    this.closeIcon = closeIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollCardBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the result is this tree's root; when attachToParent is true, parent
    // must be non-null for the addView call.
    View root = inflater.inflate(2131558704, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollCardBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    // id tracks the lookup in progress; if only closeIcon is missing, all eleven earlier lookups
    // succeed and the message names closeIcon.
    missingId: {
      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.primaryCard;
      MaterialCardView primaryCard = ViewBindings.findChildViewById(rootView, id);
      if (primaryCard == null) {
        break missingId;
      }

      id = R.id.primaryScroll;
      NestedScrollView primaryScroll = ViewBindings.findChildViewById(rootView, id);
      if (primaryScroll == null) {
        break missingId;
      }

      id = R.id.sectionLayout;
      LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.secondaryScroll;
      NestedScrollView secondaryScroll = ViewBindings.findChildViewById(rootView, id);
      if (secondaryScroll == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.footerFrame;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
      if (footerFrame == null) {
        break missingId;
      }

      id = R.id.actionLayout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // The lookup helper searches only descendants, so the root is cast directly; id is not
      // updated here, and a root that is not a FrameLayout fails with ClassCastException.
      FrameLayout bodyFrame = (FrameLayout) rootView;

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // rootView and bodyFrame receive the same object.
      return new ScrollCardBinding((FrameLayout) rootView, loadingView, primaryCard, primaryScroll,
          sectionLayout, summaryCard, dividerView, secondaryScroll, recyclerView, footerFrame,
          actionLayout, bodyFrame, bottomLayout, closeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
