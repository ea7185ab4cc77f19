/*
 * Gives typed, final references to the views of the pack detail push layout. A caller can inflate
 * the layout through either inflate method, which passes the new root on to bind, or can hand bind
 * a root that is already inflated. bind looks up each required child by id in a fixed order and
 * builds the object only when every lookup succeeds. If a lookup fails, it throws on that id.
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
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds R.layout.activity_pack_detail_push: a ConstraintLayout root and 16 required child views,
 * looked up by id.
 */
public final class ActivityPackDetailPushBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it so a caller can set it as
   * content or add it to a parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout packDetailFramelayout;

  @NonNull
  public final FrameLayout gestureParent;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout backContainer;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView topRecreateBtn;

  @NonNull
  public final SimpleDraweeView recreateBadge;

  @NonNull
  public final ImageView topShareBtn;

  @NonNull
  public final ImageView moreBtn;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final FrameLayout downloadBtn;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView adPlaceholder;

  private ActivityPackDetailPushBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout packDetailFramelayout, @NonNull FrameLayout gestureParent,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout backContainer,
      @NonNull ImageView backBtn, @NonNull ImageView close, @NonNull TextView title,
      @NonNull ImageView topRecreateBtn, @NonNull SimpleDraweeView recreateBadge,
      @NonNull ImageView topShareBtn, @NonNull ImageView moreBtn, @NonNull LinearLayout bottomBar,
      @NonNull FrameLayout downloadBtn, @NonNull ImageView downloadIcon,
      @NonNull TextView downloadText, @NonNull FrameLayout adContainer, @NonNull ImageView adPlaceholder) {
    this.rootView = rootView;
    this.packDetailFramelayout = packDetailFramelayout;
    this.gestureParent = gestureParent;
    this.recyclerView = recyclerView;
    this.backContainer = backContainer;
    this.backBtn = backBtn;
    this.close = close;
    this.title = title;
    this.topRecreateBtn = topRecreateBtn;
    this.recreateBadge = recreateBadge;
    this.topShareBtn = topShareBtn;
    this.moreBtn = moreBtn;
    this.bottomBar = bottomBar;
    this.downloadBtn = downloadBtn;
    this.downloadIcon = downloadIcon;
    this.downloadText = downloadText;
    this.adContainer = adContainer;
    this.adPlaceholder = adPlaceholder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is left
   * unattached; the caller places it.
   */
  @NonNull
  public static ActivityPackDetailPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because the root is added to it directly
   * below.
   */
  @NonNull
  public static ActivityPackDetailPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent build the root's layout params
    // while inflate still returns the layout root itself rather than the parent, and bind needs
    // that root.
    View root = inflater.inflate(R.layout.activity_pack_detail_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree that holds these ids, but the root must be a ConstraintLayout.
   */
  @NonNull
  public static ActivityPackDetailPushBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the id just tried.
    // The code after the block runs only through such a break, because a full pass returns from
    // inside.
    missingId: {
      // findChildViewById searches the root's descendants, not the root itself. Because lookups
      // run in this order, only the first of several missing views is reported.
      id = R.id.pack_detail_framelayout;
      FrameLayout packDetailFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (packDetailFramelayout == null) {
        break missingId;
      }

      id = R.id.gesture_parent;
      FrameLayout gestureParent = ViewBindings.findChildViewById(rootView, id);
      if (gestureParent == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.back_container;
      FrameLayout backContainer = ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_recreate_btn;
      ImageView topRecreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (topRecreateBtn == null) {
        break missingId;
      }

      id = R.id.recreate_badge;
      // The view under this id must be a Fresco SimpleDraweeView; any other view type fails this
      // assignment with a ClassCastException instead of the missing-view error.
      SimpleDraweeView recreateBadge = ViewBindings.findChildViewById(rootView, id);
      if (recreateBadge == null) {
        break missingId;
      }

      id = R.id.top_share_btn;
      ImageView topShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (topShareBtn == null) {
        break missingId;
      }

      id = R.id.more_btn;
      ImageView moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.download_btn;
      FrameLayout downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = R.id.download_icon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.download_text;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_placeholder;
      ImageView adPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (adPlaceholder == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root of the wrong type shows up as
      // a ClassCastException.
      return new ActivityPackDetailPushBinding((ConstraintLayout) rootView, packDetailFramelayout,
          gestureParent, recyclerView, backContainer, backBtn, close, title, topRecreateBtn,
          recreateBadge, topShareBtn, moreBtn, bottomBar, downloadBtn, downloadIcon, downloadText,
          adContainer, adPlaceholder);
    }
    // Turns the id into its full resource name. For example, a missing back button is reported by
    // its name back_btn, prefixed with its package and id type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
