/*
 * Binds a card layout of twelve child views under a FrameLayout root: six TextViews, a
 * ConstraintLayout body, a FrameLayout, two Fresco SimpleDraweeViews and two plain Views. bind
 * resolves the twelve ids in order and builds an instance only if every one is found. Otherwise it
 * throws a NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class TextCardBinding implements ViewBinding {
    private final FrameLayout rootLayout;

    public final TextView headerText;

    public final ConstraintLayout bodyLayout;

    public final TextView footerText;

    public final FrameLayout iconFrame;

    public final TextView captionText;

    public final SimpleDraweeView thumbnail;

    public final TextView countText;

    /**
     * placeholderView and contentView are typed as plain View, so a view of any class under
     * placeholder_view or content_view is accepted.
     */
    @NonNull
    public final View placeholderView;

    @NonNull
    public final View contentView;

    @NonNull
    public final TextView packName;

    @NonNull
    public final TextView authorName;

    @NonNull
    public final SimpleDraweeView trayImage;

    private TextCardBinding(FrameLayout rootLayout, TextView headerText,
            ConstraintLayout bodyLayout, TextView footerText, FrameLayout iconFrame,
            TextView captionText, SimpleDraweeView thumbnail, TextView countText, View placeholderView, View contentView, TextView packName, TextView authorName, SimpleDraweeView trayImage) {
        this.rootLayout = rootLayout;
        this.headerText = headerText;
        this.bodyLayout = bodyLayout;
        this.footerText = footerText;
        this.iconFrame = iconFrame;
        this.captionText = captionText;
        this.thumbnail = thumbnail;
        this.countText = countText;
        this.placeholderView = placeholderView;
        this.contentView = contentView;
        this.packName = packName;
        this.authorName = authorName;
        this.trayImage = trayImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TextCardBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block gives every lookup the same exit, and id is left at the failing
        // lookup. For example, a card lacking only pack_name and tray_image reports pack_name.
        missingId: {
            id = R.id.headerText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.bodyLayout;
            ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.iconFrame;
            FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
            if (iconFrame == null) {
                break missingId;
            }

            id = R.id.captionText;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // The id thumbnail is also the one MediaCardBinding reads into its photoView field;
            // each binding searches only below its own root.
            id = R.id.thumbnail;
            SimpleDraweeView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            // Here countText fills a field of the same name, while ContentRowBinding and
            // ImagePairBinding read the same id into labelFive and captionText.
            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The ids from here on use underscores, but they are looked up the same way and are
            // all required.
            id = R.id.placeholder_view;
            View placeholderView = ViewBindings.findChildViewById(rootView, id);
            if (placeholderView == null) {
                break missingId;
            }

            id = R.id.content_view;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.pack_name;
            TextView packName = ViewBindings.findChildViewById(rootView, id);
            if (packName == null) {
                break missingId;
            }

            id = R.id.author_name;
            TextView authorName = ViewBindings.findChildViewById(rootView, id);
            if (authorName == null) {
                break missingId;
            }

            id = R.id.tray_image;
            SimpleDraweeView trayImage = ViewBindings.findChildViewById(rootView, id);
            if (trayImage == null) {
                break missingId;
            }

            // The root is cast to FrameLayout. The thirteen arguments follow the constructor
            // order, where several TextViews sit side by side, so a swap would still compile and
            // bind the wrong views.
            return new TextCardBinding((FrameLayout) rootView, headerText, bodyLayout, footerText,
                    iconFrame, captionText, thumbnail, countText, placeholderView, contentView, packName, authorName, trayImage);
        }
        // Reached only by a break from the block above. The message names the first id not found,
        // via getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
