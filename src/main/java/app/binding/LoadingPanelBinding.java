/*
 * Binds a LinearLayout root holding a FrameLayout, a TextView, a LoadingView and an inner
 * LinearLayout body into public fields. bind resolves the four children in a fixed order, then
 * either returns a complete binding or throws. The constructor is private and is called only after
 * every lookup passes, so no partly filled instance can exist.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

public final class LoadingPanelBinding implements ViewBinding {
  public final FrameLayout frame;

  public final TextView text;

  public final LoadingView loadingView;

  public final LinearLayout body;

  private final LinearLayout root;

  private LoadingPanelBinding(LinearLayout rootView, FrameLayout frame, TextView text,
      LoadingView loadingView, LinearLayout body) {
    this.root = rootView;
    this.frame = frame;
    this.text = text;
    this.loadingView = loadingView;
    this.body = body;
  }

  /**
   * id is reassigned before each lookup, so after a break it still names the child that came back
   * null. For example, if text is missing, the frame lookup has passed, id holds text's id, and
   * loadingView and body are never searched.
   */
  public static LoadingPanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131362427;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131362546;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = 2131362827;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363465;
      LinearLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      return new LoadingPanelBinding((LinearLayout) rootView, frame, text, loadingView, body);
    }
    // Reached only by a break; getResourceName turns the numeric id into a readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
