/*
 * Binds the load_state_footer layout, exposing its LoadingView progress bar and its retry Button.
 * bind checks progress_bar and then retry_button under the given root, and throws naming the first
 * missing id. ImageIncludeBinding also calls it to bind that layout's first include.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.load_state_footer: a FrameLayout root and 2 required child views, looked up by
 * id.
 */
public final class LoadStateFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView progressBar;

  @NonNull
  public final Button retryButton;

  private LoadStateFooterBinding(@NonNull FrameLayout rootView, @NonNull LoadingView progressBar,
      @NonNull Button retryButton) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadStateFooterBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Because progress_bar is checked first, a footer missing both views is reported as missing
    // progress_bar.
    missingId: {
      id = R.id.progress_bar;
      LoadingView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout, but the cast runs only after both children were found.
      return new LoadStateFooterBinding((FrameLayout) rootView, progressBar, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
