/*
 * Holds typed references to the views of an avatar row whose root is a LinearLayout, and is built
 * only through bind from a view that is already inflated. bind looks up five children by id in a
 * fixed order and stops at the first one it cannot find, reporting that view by its resource name.
 * When all five are found, it passes them to the private constructor, so every public field is set
 * once and is never null.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.ITextView;

public final class AvatarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final ITextView label;

  private AvatarItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final FrameLayout leftFrame, @NonNull final FrameLayout rightFrame,
      @NonNull final ImageView icon, @NonNull final SimpleDraweeView avatar,
      @NonNull final ITextView label) {
    this.rootView = rootView;
    this.leftFrame = leftFrame;
    this.rightFrame = rightFrame;
    this.icon = icon;
    this.avatar = avatar;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById searches the root's children and their descendants, but not the root itself.
   * It returns null for a root that is not a ViewGroup, so with such a root the first lookup
   * already fails.
   */
  @NonNull
  public static AvatarItemBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      id = R.id.leftFrame;
      final FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      id = R.id.rightFrame;
      final FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
      if (rightFrame == null) {
        break missingId;
      }

      id = R.id.avatarIcon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.avatar;
      final SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.label;
      final ITextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new AvatarItemBinding((LinearLayout) rootView, leftFrame, rightFrame, icon, avatar,
          label);
    }
    // id still holds the id of the lookup that failed. For example, a missing rightFrame gives a
    // message ending in the resource name for id/rightFrame. Only the first missing view in the
    // order above is ever reported.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
