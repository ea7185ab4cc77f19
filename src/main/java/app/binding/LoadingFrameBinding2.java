/*
 * Gives typed access to the loading_frame2 layout: a FrameLayout named bottomAdView, a LoadingView
 * indicator and an ImageView. bind resolves the three children under the root in that order and
 * creates the binding only when all are present. Otherwise it throws with the resource name of the
 * first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.loading_frame2: a FrameLayout root and 3 required child views, looked up by id.
 */
public final class LoadingFrameBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomAdView;

  @NonNull
  public final LoadingView loadingIndicator;

  @NonNull
  public final ImageView image;

  private LoadingFrameBinding2(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomAdView,
      @NonNull LoadingView loadingIndicator, @NonNull ImageView image) {
    this.rootView = rootView;
    this.bottomAdView = bottomAdView;
    this.loadingIndicator = loadingIndicator;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingFrameBinding2 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // R.id.image is also used by ImageFrameTextBinding and ImageIncludeBinding. findChildViewById
    // searches only under this root, so a view with the same id elsewhere in the window is never
    // matched.
    missingId: {
      id = R.id.bottom_ad_view;
      FrameLayout bottomAdView = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdView == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      LoadingView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new LoadingFrameBinding2((FrameLayout) rootView, bottomAdView, loadingIndicator,
          image);
    }
    // The id used here is the one assigned just before the failed lookup. For example, it is
    // R.id.loading_indicator when the indicator is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
