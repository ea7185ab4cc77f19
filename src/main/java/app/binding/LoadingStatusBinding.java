/*
 * Binds a view tree that was already inflated and is rooted at a FrameLayout, and exposes three
 * TextViews and a LoadingView from it. There is no inflate method here, so callers inflate the
 * layout and pass its root to bind. bind looks up the four children in order and throws a
 * NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

public final class LoadingStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final TextView retry;

  @NonNull
  public final TextView noMore;

  private LoadingStatusBinding(@NonNull FrameLayout rootView, @NonNull TextView message,
      @NonNull LoadingView loading, @NonNull TextView retry, @NonNull TextView noMore) {
    this.rootView = rootView;
    this.message = message;
    this.loading = loading;
    this.retry = retry;
    this.noMore = noMore;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingStatusBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A break from any check skips the return and lands on the throw.
    missingId: {
      id = 2131362187;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = 2131362827;
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = 2131363222;
      TextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // This ID comes from an R.id constant rather than a literal, but the lookup and the failure
      // handling work the same as for the others.
      id = R.id.no_more;
      TextView noMore = ViewBindings.findChildViewById(rootView, id);
      if (noMore == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all four views were found.
      return new LoadingStatusBinding((FrameLayout) rootView, message, loading, retry, noMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
