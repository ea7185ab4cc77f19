/*
 * Binds a profile card item whose root is a CornerConstraintLayout and exposes eleven children.
 * Among them are a CalrolinStateButton, a CalrolinStateImageView, a SimpleDraweeView and a Space.
 * Only bind is provided, so the caller supplies an already inflated root. bind resolves every
 * child in one ordered pass and throws, naming the first id it cannot find. The resulting binding
 * holds all eleven children and the root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.widget.button.CalrolinStateButton;
import com.calrolin.widget.button.CalrolinStateImageView;
import com.calrolin.widget.cornerlayout.CornerConstraintLayout;

public final class ProfileCardBinding implements ViewBinding {
  /**
   * Typed as CornerConstraintLayout, so getRoot returns that type and bind's final cast requires
   * the root to be one.
   */
  @NonNull
  private final CornerConstraintLayout rootView;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final CalrolinStateButton actionButton;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final CalrolinStateImageView stateImage;

  @NonNull
  public final AppCompatImageView badgeImage;

  @NonNull
  public final LinearLayout tagLayout;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView moreImage;

  /**
   * The Space is looked up like any other child, so the layout must give it this id as well.
   * Without it, bind throws even though the view draws nothing.
   */
  @NonNull
  public final Space spacer;

  private ProfileCardBinding(@NonNull CornerConstraintLayout rootView,
      @NonNull LinearLayout topLayout, @NonNull CalrolinStateButton actionButton,
      @NonNull ConstraintLayout infoLayout, @NonNull CalrolinStateImageView stateImage,
      @NonNull AppCompatImageView badgeImage, @NonNull LinearLayout tagLayout,
      @NonNull SimpleDraweeView avatarView, @NonNull LinearLayout footerLayout,
      @NonNull TextView nameText, @NonNull ImageView moreImage, @NonNull Space spacer) {
    this.rootView = rootView;
    this.topLayout = topLayout;
    this.actionButton = actionButton;
    this.infoLayout = infoLayout;
    this.stateImage = stateImage;
    this.badgeImage = badgeImage;
    this.tagLayout = tagLayout;
    this.avatarView = avatarView;
    this.footerLayout = footerLayout;
    this.nameText = nameText;
    this.moreImage = moreImage;
    this.spacer = spacer;
  }

  @Override
  @NonNull
  public CornerConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding bind(@NonNull View rootView) {
    // id is declared before the labeled block and reassigned before each lookup. Whatever value it
    // holds when a break occurs is the one reported.
    int id;
    missingId: {
      id = 2131361948;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = 2131362097;
      // Assigning to a widget type such as CalrolinStateButton performs a checked cast. A view
      // with the right id but a different class throws ClassCastException instead of the
      // missing-view message.
      CalrolinStateButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362099;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = 2131362103;
      CalrolinStateImageView stateImage = ViewBindings.findChildViewById(rootView, id);
      if (stateImage == null) {
        break missingId;
      }

      id = 2131362197;
      AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = 2131362411;
      LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = 2131362683;
      // Same rule for SimpleDraweeView: the id must belong to a view of that class or a subclass.
      SimpleDraweeView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = 2131363423;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363425;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131363426;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = 2131363680;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; the root cast to
      // CornerConstraintLayout happens here, last.
      return new ProfileCardBinding((CornerConstraintLayout) rootView, topLayout, actionButton,
          infoLayout, stateImage, badgeImage, tagLayout, avatarView, footerLayout, nameText,
          moreImage, spacer);
    }
    // The numeric id is converted to its resource name so the exception text says which child the
    // layout lacks. For example, a break at nameText reports the name behind that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
