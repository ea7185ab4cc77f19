/*
 * Ties a LinearLayout root to its EditText and TextView children. bind looks each one up by id in
 * a fixed order. Only when both are found does it build the object through the private
 * constructor, so every public field is non-null; otherwise it throws with the name of the first
 * id it could not find.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.d: a LinearLayout root and 2 required child views, looked up by id.
 */
public final class CustomInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customInput;

  @NonNull
  public final TextView submitButton;

  private CustomInputBinding(@NonNull LinearLayout rootView, @NonNull EditText customInput,
      @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.customInput = customInput;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the layout's root and a LinearLayout, or the cast on return throws
   * ClassCastException.
   */
  @NonNull
  public static CustomInputBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.custom_input;
      EditText customInput = ViewBindings.findChildViewById(rootView, id);
      if (customInput == null) {
        break missingId;
      }

      id = R.id.submit_button;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new CustomInputBinding((LinearLayout) rootView, customInput, submitButton);
    }
    // id still holds the lookup that failed. For example, with submit_button absent the message
    // ends in its full resource name in package:id/submit_button form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
