/*
 * Binds the loading_with_title layout: a CardView root holding a LoadingView, a plain View and a
 * TextView, found by id in that order. inflate builds the tree and calls bind, which returns a
 * binding only when all three views are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.loading_with_title: a CardView root and 3 required child views, looked up by id.
 */
public final class LoadingWithTitleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Typed as plain View, so any view class under R.id.divider satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleView;

  private LoadingWithTitleBinding(@NonNull CardView rootView, @NonNull LoadingView loadingView,
      @NonNull View divider, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.divider = divider;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingWithTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true, inflate would return the parent instead of the layout's root, so the
    // root is inflated detached and added afterwards. This lets bind receive the CardView itself.
    // A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.loading_with_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingWithTitleBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the missing view. If
    // loading_view exists but divider does not, the exception names divider and title_view is not
    // checked.
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new LoadingWithTitleBinding((CardView) rootView, loadingView, divider, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
