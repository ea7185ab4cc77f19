/*
 * Binds the profile layout: a LinearLayout root with a title, a card, four numbered images, an
 * avatar drawee, a subtitle, a caption and an action image. inflate creates the layout and passes
 * its root to bind. bind looks up the ten children in that order and builds the binding only when
 * all are present. The first missing id ends binding with a NullPointerException that carries its
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView action;

  /**
   * Four ImageView parameters sit side by side, so the call in bind must keep image1 to image4 in
   * order. A swap would compile and silently mislabel the fields.
   */
  private ProfileBinding(@NonNull final LinearLayout rootView, @NonNull final TextView title,
      @NonNull final CardView card, @NonNull final ImageView image1,
      @NonNull final ImageView image2, @NonNull final ImageView image3,
      @NonNull final ImageView image4, @NonNull final SimpleDraweeView avatar,
      @NonNull final TextView subtitle, @NonNull final TextView caption,
      @NonNull final ImageView action) {
    this.rootView = rootView;
    this.title = title;
    this.card = card;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.avatar = avatar;
    this.subtitle = subtitle;
    this.caption = caption;
    this.action = action;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with parent but attach false gives the view layout params derived from parent,
    // while the returned view stays the profile root itself.
    final View root = inflater.inflate(R.layout.profile, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    // Between a break and the throw, id holds the id of the failed lookup; each successful step
    // overwrites it with the next id.
    missingId: {
      id = R.id.title;
      final TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.profileCard;
      final CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.image1;
      final ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      final ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      final ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.image4;
      final ImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      // The avatar must be a SimpleDraweeView. A plain ImageView under R.id.avatar is found but
      // fails the cast on assignment.
      id = R.id.avatar;
      final SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.subtitle;
      final TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.caption;
      final TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.action;
      final ImageView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      return new ProfileBinding((LinearLayout) rootView, title, card, image1, image2, image3,
          image4, avatar, subtitle, caption, action);
    }
    // Example: a layout without R.id.caption passes the first eight lookups and leaves id at
    // R.id.caption, and the action lookup never runs.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
