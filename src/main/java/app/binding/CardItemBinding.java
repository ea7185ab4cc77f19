/*
 * Wraps an existing CardView-rooted item view and exposes its four ImageViews and two TextViews as
 * final fields. There is no inflate here, so the caller must already have the view and pass it to
 * bind. bind looks the children up one at a time, stops at the first id that is absent and throws
 * a NullPointerException naming it. Otherwise it builds the binding through the private
 * constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView cover;

    @NonNull
    public final ImageView menuIcon;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView titleText;

    /**
     * Four ImageView parameters sit side by side, so their order must match the call in bind
     * exactly; a swap compiles and silently exchanges badge, cover, menuIcon or thumbnail.
     */
    private CardItemBinding(@NonNull CardView rootView, @NonNull ImageView badge,
            @NonNull ImageView cover, @NonNull TextView subtitleText,
            @NonNull ImageView menuIcon, @NonNull ImageView thumbnail,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.badge = badge;
        this.cover = cover;
        this.menuIcon = menuIcon;
        this.subtitleText = subtitleText;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // badge is read from the imageMask id and cover from the imageView id. Field names do
            // not follow the ids, so search the layout by the ids used here.
            id = R.id.imageMask;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.menuIcon;
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missingId;
            }

            id = R.id.thumbnailView;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root must be a CardView for this cast to succeed; otherwise a ClassCastException
            // is thrown after all six lookups have passed.
            return new CardItemBinding((CardView) rootView, badge, cover, subtitleText, menuIcon,
                    thumbnail, titleText);
        }
        // This is reached only through a break, and id holds the first id that was not found; ids
        // after it are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
