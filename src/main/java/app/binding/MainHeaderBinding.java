/*
 * Wraps an inflated main_header layout and keeps typed references to its coordinator container,
 * app bar, search header, header background image, pager frame and navigation frame. Both inflate
 * overloads inflate the layout and pass the tree to bind. bind resolves the six children one by
 * one and either builds the binding or throws for the first id it cannot find. The binding holds
 * only final references set once in the private constructor, and getRoot returns the FrameLayout
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainSearchHeaderLayout;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds R.layout.main_header: a FrameLayout root and 6 required child views, looked up by id.
 */
public final class MainHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CoordinatorLayout mainContainer;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MainSearchHeaderLayout mainSearchHeaderLayout;

  @NonNull
  public final ImageView bgMainSearchHeader;

  @NonNull
  public final FrameLayout pagerView;

  /**
   * Filled from R.id.nav_container, whose name differs from this field's name.
   */
  @NonNull
  public final FrameLayout navigationContainer;

  private MainHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull CoordinatorLayout mainContainer, @NonNull AppBarLayout appBarLayout,
      @NonNull MainSearchHeaderLayout mainSearchHeaderLayout,
      @NonNull ImageView bgMainSearchHeader, @NonNull FrameLayout pagerView,
      @NonNull FrameLayout navigationContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.appBarLayout = appBarLayout;
    this.mainSearchHeaderLayout = mainSearchHeaderLayout;
    this.bgMainSearchHeader = bgMainSearchHeader;
    this.pagerView = pagerView;
    this.navigationContainer = navigationContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so nothing is attached and the root gets no LayoutParams from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams here, and attaching is done separately, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainHeaderBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Lookups run in field order and stop at the first miss, leaving id set to it. For example,
    // with app_bar_layout absent, the message names "<package>:id/app_bar_layout" and the later
    // four ids are not searched.
    missingId: {
      id = R.id.main_container;
      CoordinatorLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.main_search_header_layout;
      // findChildViewById is generic, so a view with this id but another class fails with
      // ClassCastException on assignment instead of producing the missing-view message.
      MainSearchHeaderLayout mainSearchHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchHeaderLayout == null) {
        break missingId;
      }

      id = R.id.bg_main_search_header;
      ImageView bgMainSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (bgMainSearchHeader == null) {
        break missingId;
      }

      id = R.id.pager_view;
      FrameLayout pagerView = ViewBindings.findChildViewById(rootView, id);
      if (pagerView == null) {
        break missingId;
      }

      id = R.id.nav_container;
      FrameLayout navigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationContainer == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a root other than a FrameLayout throws
      // ClassCastException only after all six children were found.
      return new MainHeaderBinding((FrameLayout) rootView, mainContainer, appBarLayout,
          mainSearchHeaderLayout, bgMainSearchHeader, pagerView, navigationContainer);
    }
    // getResourceName turns the numeric id into its "package:type/entry" name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
