/*
 * Wraps an inflated profile2 layout and exposes its avatar image and label4 text view. inflate
 * builds the tree and passes it to bind, which checks avatar first, then label4, and builds the
 * binding only when both exist. getRoot returns the FrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.profile2: a FrameLayout root and 2 required child views, looked up by id.
 */
public final class ProfileBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView label4;

  private ProfileBinding2(@NonNull FrameLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView label4) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.label4 = label4;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // attachToParent true needs a non-null parent, since the view was added by hand just above.
    return bind(root);
  }

  @NonNull
  public static ProfileBinding2 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A miss breaks out with id set to that view. For example, if only label4 is absent, the
    // message names "<package>:id/label4".
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      // The root is cast and must be a FrameLayout, or ClassCastException is thrown.
      return new ProfileBinding2((FrameLayout) rootView, avatar, label4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
