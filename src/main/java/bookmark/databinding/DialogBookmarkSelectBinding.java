/*
 * Exposes the bookmark picker dialog's views: a container for rows plus the cancel, new-bookmark
 * and complete texts. inflate builds the LinearLayout and passes it to bind, which finds the four
 * children in the order container, cancel, bookmark_new, complete and throws on the first one
 * absent. The constructor is private and called only after every lookup succeeds, so a binding is
 * only ever built from views that were all found.
 */
package bookmark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.dialog_bookmark_select: a LinearLayout root and 4 required child views, looked up
 * by id.
 */
public final class DialogBookmarkSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView bookmarkNew;

  @NonNull
  public final TextView complete;

  private DialogBookmarkSelectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView cancel, @NonNull TextView bookmarkNew,
      @NonNull TextView complete) {
    this.rootView = rootView;
    this.container = container;
    this.cancel = cancel;
    this.bookmarkNew = bookmarkNew;
    this.complete = complete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBookmarkSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards keeps the returned root the LinearLayout that bind
    // casts. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bookmark_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBookmarkSelectBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each id is set before its lookup. With container present and cancel absent, the block breaks
    // with id equal to R.id.cancel, and the exception message ends with that resource's full name,
    // of the form package:id/cancel.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.bookmark_new;
      TextView bookmarkNew = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkNew == null) {
        break missingId;
      }

      id = R.id.complete;
      TextView complete = ViewBindings.findChildViewById(rootView, id);
      if (complete == null) {
        break missingId;
      }

      return new DialogBookmarkSelectBinding((LinearLayout) rootView, container, cancel,
          bookmarkNew, complete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
