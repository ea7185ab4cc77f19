/*
 * Binds a media card layout under a ConstraintLayout root: a MaterialCardView, a name TextView, a
 * Fresco SimpleDraweeView for the photo, and three ImageViews. bind looks up all six ids in order
 * and throws a NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;

public final class MediaCardBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final MaterialCardView cardView;

    public final TextView nameText;

    /**
     * Filled from the id thumbnail rather than an id named photoView.
     */
    public final SimpleDraweeView photoView;

    public final ImageView badgeImage;

    public final ImageView menuImage;

    /**
     * This field is an ImageView, found under the id text, so callers get ImageView methods on it,
     * not TextView ones.
     */
    @NonNull
    public final ImageView text;

    private MediaCardBinding(ConstraintLayout rootLayout, MaterialCardView cardView,
            TextView nameText, SimpleDraweeView photoView, ImageView badgeImage,
            ImageView menuImage, ImageView text) {
        this.rootLayout = rootLayout;
        this.cardView = cardView;
        this.nameText = nameText;
        this.photoView = photoView;
        this.badgeImage = badgeImage;
        this.menuImage = menuImage;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static MediaCardBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out with id holding that lookup's id. For example, if only
        // menuImage is absent, id is R.id.menuImage and the message names it.
        missingId: {
            id = R.id.cardView;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            // findChildViewById returns an unchecked generic type. If the view under thumbnail is
            // not a SimpleDraweeView, this assignment throws ClassCastException.
            SimpleDraweeView photoView = ViewBindings.findChildViewById(rootView, id);
            if (photoView == null) {
                break missingId;
            }

            id = R.id.badgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.menuImage;
            ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
            if (menuImage == null) {
                break missingId;
            }

            id = R.id.text;
            ImageView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // All six views are non-null at this point, and the root must be a ConstraintLayout
            // for the cast to succeed.
            return new MediaCardBinding((ConstraintLayout) rootView, cardView, nameText, photoView,
                    badgeImage, menuImage, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
