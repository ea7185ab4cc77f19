/*
 * Exposes a FrameLayout child and a TextView from a FrameLayout root. bind looks them up by id in
 * that order and builds the binding only once both are present; otherwise it throws with the first
 * missing id's resource name.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.g: a FrameLayout root and 2 required child views, looked up by id.
 */
public final class ReasonItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * background is a child FrameLayout found by id, distinct from rootView even though both share
   * the type.
   */
  @NonNull
  public final FrameLayout background;

  @NonNull
  public final TextView titleText;

  private ReasonItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout background,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.background = background;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReasonItemBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.background;
      FrameLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ReasonItemBinding((FrameLayout) rootView, background, titleText);
    }
    // getResourceName turns the stored id back into its package:id/entry name, for example ending
    // in id/title_text when only the title lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
