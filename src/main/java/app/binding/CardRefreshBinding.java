/*
 * Holds typed references to the children of one inflated view tree whose root is a LinearLayout.
 * The children are a RecyclerView, a swipe-refresh layout, a LoadingView, two CardViews, an
 * ImageView, a TextView, two LinearLayouts and two FrameLayouts. inflate builds the tree and hands
 * its root to bind. bind resolves each required child by id in a fixed order, then passes them all
 * to the private constructor. The constructor is reachable only through bind, so every public
 * field is non-null once a binding exists; a missing child makes bind throw instead of returning a
 * partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;
import android.widget.TextView;
import android.widget.FrameLayout;

public final class CardRefreshBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout rather
   * than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView topCard;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AccentColorSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView bottomCard;

  @NonNull
  public final TextView dalveRoTip;

  @NonNull
  public final FrameLayout connectContainer;

  @NonNull
  public final FrameLayout mainContainer;

  /**
   * Only bind calls this, after every lookup has returned non-null, so no checks happen here; the
   * argument order must match the call at the end of bind.
   */
  private CardRefreshBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
                             @NonNull LinearLayout listLayout, @NonNull RecyclerView recyclerView,
                             @NonNull CardView topCard, @NonNull LoadingView loadingView,
                             @NonNull AccentColorSwipeRefreshLayout swipeRefresh,
                             @NonNull ImageView imageView, @NonNull CardView bottomCard, @NonNull TextView dalveRoTip, @NonNull FrameLayout connectContainer, @NonNull FrameLayout mainContainer) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.listLayout = listLayout;
    this.recyclerView = recyclerView;
    this.topCard = topCard;
    this.loadingView = loadingView;
    this.swipeRefresh = swipeRefresh;
    this.imageView = imageView;
    this.bottomCard = bottomCard;
    this.dalveRoTip = dalveRoTip;
    this.connectContainer = connectContainer;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardRefreshBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout parameters; attaching stays
    // false so the call returns the inflated root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(2131558703, parent, false);
    // When attachToParent is true the parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardRefreshBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the first missing id.
    int id;
    // id is reassigned before every lookup, so a break leaves it holding the id that failed; if
    // headerLayout is found but listLayout is not, the message names listLayout's resource.
    missingId: {
      id = R.id.headerLayout;
      // The lookup searches the root's descendants, so the root itself never satisfies it.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.listLayout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topCard;
      CardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      AccentColorSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.bottomCard;
      CardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }

      id = R.id.dalve_ro_tip;
      TextView dalveRoTip = ViewBindings.findChildViewById(rootView, id);
      if (dalveRoTip == null) {
        break missingId;
      }

      id = R.id.connect_container;
      FrameLayout connectContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectContainer == null) {
        break missingId;
      }

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // A root that is not a LinearLayout raises ClassCastException here rather than the
      // missing-view error.
      return new CardRefreshBinding((LinearLayout) rootView, headerLayout, listLayout, recyclerView,
          topCard, loadingView, swipeRefresh, imageView, bottomCard, dalveRoTip, connectContainer, mainContainer);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
