/*
 * Binds the tab_pager6 screen: an image, a tab strip, a pager, a done card and a loading view on a
 * ConstraintLayout root. inflate builds the tree without attaching, optionally adds it to parent,
 * and calls bind. bind finds each of the five views by id in that order and builds the binding
 * only when all are present; otherwise it throws for the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds R.layout.tab_pager6: a ConstraintLayout root and 5 required child views, looked up by id.
 */
public final class TabPagerBinding6 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Typed as CardView; the generic lookup in bind casts on assignment, so a view with id done of
   * another class fails with ClassCastException.
   */
  @NonNull
  public final CardView done;

  @NonNull
  public final LoadingView doneLoading;

  private TabPagerBinding6(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull TabLayout tabs, @NonNull ViewPager2 pager, @NonNull CardView done,
      @NonNull LoadingView doneLoading) {
    this.rootView = rootView;
    this.image = image;
    this.tabs = tabs;
    this.pager = pager;
    this.done = done;
    this.doneLoading = doneLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding6 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_pager6, parent, false);
    // Adding to parent happens after inflation, never inside inflate.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding6 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is reassigned before each lookup, so at any break it names the view that just came back
    // null.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.done;
      CardView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.done_loading;
      LoadingView doneLoading = ViewBindings.findChildViewById(rootView, id);
      if (doneLoading == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed.
      return new TabPagerBinding6((ConstraintLayout) rootView, image, tabs, pager, done,
          doneLoading);
    }
    // For a layout without done_loading, the message ends in id/done_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
