/*
 * Binds the report layout: a LinearLayout root plus an ImageView, a LinearLayout, a FrameLayout
 * and a TextView, each found by id. inflate creates the tree and calls bind. bind checks the four
 * ids in order and returns a binding only when every one is found, throwing for the first that is
 * not.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.report: a LinearLayout root and 4 required child views, looked up by id.
 */
public final class ReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout sectionContainer;

  /**
   * submitBackground and submitButton are declared FrameLayout and TextView. The views under
   * submit_background and submit_button must be those classes, or the assignments in bind throw
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout submitBackground;

  @NonNull
  public final TextView submitButton;

  private ReportBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
      @NonNull LinearLayout sectionContainer, @NonNull FrameLayout submitBackground,
      @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.sectionContainer = sectionContainer;
    this.submitBackground = submitBackground;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root. It is added to parent
    // afterwards only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A break leaves id at the failed lookup. If close_button and section_container exist but
    // submit_background does not, the message names submit_background and submit_button is never
    // checked.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.section_container;
      LinearLayout sectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionContainer == null) {
        break missingId;
      }

      id = R.id.submit_background;
      FrameLayout submitBackground = ViewBindings.findChildViewById(rootView, id);
      if (submitBackground == null) {
        break missingId;
      }

      id = R.id.submit_button;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for any other root class.
      return new ReportBinding((LinearLayout) rootView, closeButton, sectionContainer,
          submitBackground, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
