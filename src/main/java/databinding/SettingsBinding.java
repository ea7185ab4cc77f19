/*
 * Gives typed access to the settings screen's views: a custom title bar, an image and a
 * notification switch under a LinearLayout root. Both inflate methods end in bind. bind looks up
 * the three children in order (title view, image, switch) and throws on the first one that is
 * absent, so a binding never exists with a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.CommonTitleView;

/**
 * Binds R.layout.settings: a LinearLayout root and 3 required child views, looked up by id.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTitleView titleView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SwitchCompat notificationSwitch;

  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull CommonTitleView titleView,
      @NonNull ImageView imageView, @NonNull SwitchCompat notificationSwitch) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.imageView = imageView;
    this.notificationSwitch = notificationSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done by hand below. That
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      // The lookup order decides which id the error names: if both title_view and
      // notification_switch are missing, the message names title_view.
      id = R.id.title_view;
      CommonTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.notification_switch;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws.
      return new SettingsBinding((LinearLayout) rootView, titleView, imageView, notificationSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
