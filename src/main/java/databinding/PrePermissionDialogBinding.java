/*
 * Binds the pre_permission_dialog layout: a ConstraintLayout root with two ImageViews and five
 * TextViews, each found by id. inflate creates the tree and passes it to bind. bind checks the ids
 * from close_button to cancel_button in that order and builds the binding only when all seven are
 * present; otherwise it throws naming the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.pre_permission_dialog: a ConstraintLayout root and 7 required child views, looked
 * up by id.
 */
public final class PrePermissionDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * confirmButton, laterButton and cancelButton are declared as TextView, and the lookups for
   * their ids are typed to match. A view of a different class under one of those ids fails with
   * ClassCastException at its assignment.
   */
  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView laterButton;

  @NonNull
  public final TextView cancelButton;

  private PrePermissionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView imageView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView confirmButton,
      @NonNull TextView laterButton, @NonNull TextView cancelButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.confirmButton = confirmButton;
    this.laterButton = laterButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrePermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the return value the layout root instead of the parent. The parent,
    // if any, still supplies layout params. A null parent with attachToParent true makes addView
    // throw.
    View root = inflater.inflate(R.layout.pre_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrePermissionDialogBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is set before each lookup, so a break leaves it at the missing view. Example:
    // close_button through subtitle_text are found but confirm_button is absent, so the fifth step
    // breaks and the message names confirm_button.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.later_button;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new PrePermissionDialogBinding((ConstraintLayout) rootView, closeButton, imageView,
          titleText, subtitleText, confirmButton, laterButton, cancelButton);
    }
    // Resolves the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
