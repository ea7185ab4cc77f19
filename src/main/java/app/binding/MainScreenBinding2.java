/*
 * Binds a layout rooted at a ConstraintLayout and exposes nineteen of its child views as final
 * fields, spanning bars, a list, cards, images and text. inflate creates the tree and passes its
 * root to bind, and bind can also wrap a tree inflated elsewhere. bind looks up each child by ID
 * in the same order the private constructor takes them. The first missing one ends the lookup with
 * a NullPointerException carrying that ID's resource name. A returned binding therefore holds
 * every view, and getRoot gives back the tree's root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.calrolin.uikit.widget.loading.LoadingView;
import android.widget.FrameLayout;

public final class MainScreenBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageView badge;

  /**
   * Unlike loading, which is a LoadingView, this is a plain FrameLayout, and the two come from
   * separate IDs.
   */
  @NonNull
  public final FrameLayout defaultLoading;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  /**
   * Stores the views as given. bind is its only caller and passes them in declaration order, so
   * adding a view means updating the fields, this parameter list and the call in bind together.
   */
  private MainScreenBinding2(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView recyclerView, @NonNull CoordinatorLayout coordinator,
      @NonNull LoadingView loading, @NonNull ConstraintLayout header, @NonNull LinearLayout footer,
      @NonNull ImageView logo, @NonNull MaterialCardView card, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull Toolbar toolbar, @NonNull ImageView avatar,
      @NonNull MaterialCardView profileCard, @NonNull TextView name, @NonNull TextView status,
      @NonNull ImageView badge, @NonNull FrameLayout defaultLoading, @NonNull TextView title1, @NonNull TextView title2) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.recyclerView = recyclerView;
    this.coordinator = coordinator;
    this.loading = loading;
    this.header = header;
    this.footer = footer;
    this.logo = logo;
    this.card = card;
    this.title = title;
    this.subtitle = subtitle;
    this.toolbar = toolbar;
    this.avatar = avatar;
    this.profileCard = profileCard;
    this.name = name;
    this.status = status;
    this.badge = badge;
    this.defaultLoading = defaultLoading;
    this.title1 = title1;
    this.title2 = title2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is returned unattached and has no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout's root, not parent. When attachToParent
    // is true the root is then added to parent, which must be non-null.
    View root = inflater.inflate(2131558457, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The lookups run in declaration order. If a tree is missing both avatar and title2, avatar is
    // reported, because its break fires first and the later lookups never run.
    missingId: {
      id = 2131362001;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = 2131362264;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362274;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = 2131362317;
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The IDs from here through status are consecutive integers, but each one is still looked up
      // and checked on its own, so nothing depends on how they are spaced.
      id = 2131363977;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = 2131363978;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = 2131363979;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = 2131363980;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131363981;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131363982;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131363983;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131363984;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = 2131363985;
      MaterialCardView profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = 2131363986;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = 2131363987;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = 2131364011;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // The last three IDs come from R.id constants instead of literals and are checked the same
      // way. A layout without default_loading fails here, before title1 and title2 are tried.
      id = R.id.default_loading;
      FrameLayout defaultLoading = ViewBindings.findChildViewById(rootView, id);
      if (defaultLoading == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The arguments follow the constructor's
      // parameter order, and several share a type, so a swapped pair would compile but bind the
      // wrong views.
      return new MainScreenBinding2((ConstraintLayout) rootView, appBar, recyclerView, coordinator,
          loading, header, footer, logo, card, title, subtitle, toolbar, avatar, profileCard, name,
          status, badge, defaultLoading, title1, title2);
    }
    // getResourceName turns the numeric ID of the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
