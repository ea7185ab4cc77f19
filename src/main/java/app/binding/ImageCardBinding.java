/*
 * Gives typed access to an image card item: a FrameLayout root holding a photo, a card, badge and
 * check images, a mask and a check button. It is built only through bind, from an already inflated
 * view. bind looks up six children by id in order and returns an instance with every field set, or
 * throws naming the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageCardBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView photoImage;

    /**
     * Filled from the view with id container, which must be a CardView.
     */
    @NonNull
    public final CardView cardView;

    /**
     * Filled from the view with id mark_image.
     */
    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ImageView checkImage;

    /**
     * Typed as a plain View, so any view class under id mask is accepted.
     */
    @NonNull
    public final View mask;

    @NonNull
    public final ImageView checkBtn;

    private ImageCardBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoImage,
            @NonNull CardView cardView, @NonNull ImageView badgeImage,
            @NonNull ImageView checkImage, @NonNull View mask, @NonNull ImageView checkBtn) {
        this.rootView = rootView;
        this.photoImage = photoImage;
        this.cardView = cardView;
        this.badgeImage = badgeImage;
        this.checkImage = checkImage;
        this.mask = mask;
        this.checkBtn = checkBtn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Order: photo_image, container, mark_image, check_image, mask, check_btn. If container
        // and check_btn are both missing, only container is named.
        missingId: {
            id = R.id.photo_image;
            ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }

            id = R.id.container;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.mark_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.check_image;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            id = R.id.mask;
            View mask = ViewBindings.findChildViewById(rootView, id);
            if (mask == null) {
                break missingId;
            }

            id = R.id.check_btn;
            ImageView checkBtn = ViewBindings.findChildViewById(rootView, id);
            if (checkBtn == null) {
                break missingId;
            }

            // The FrameLayout cast runs only once every lookup has succeeded.
            return new ImageCardBinding((FrameLayout) rootView, photoImage, cardView, badgeImage,
                    checkImage, mask, checkBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
