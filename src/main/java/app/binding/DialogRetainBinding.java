/*
 * Exposes the title, subtitle, close button and content container of the dialog_pd_retain layout
 * as typed final fields. bind searches the given root's descendants for four ids in turn and
 * builds the binding only when all of them are found. Otherwise it throws with the resource name
 * of the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.dialog_pd_retain: a ConstraintLayout root and 4 required child views, looked up
 * by id.
 */
public final class DialogRetainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout content;

  private DialogRetainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull ImageView closeButton, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.closeButton = closeButton;
    this.content = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRetainBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Order matters for the message: title, subtitle, close_button, content. A layout lacking both
    // close_button and content reports close_button, because the first null breaks out before the
    // later lookups run.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child lookup has succeeded.
      return new DialogRetainBinding((ConstraintLayout) rootView, title, subtitle, closeButton,
          content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
