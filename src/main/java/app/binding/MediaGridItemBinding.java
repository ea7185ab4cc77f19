/*
 * Collects the views of a media grid cell under a ConstraintLayout root: five SimpleDraweeView
 * image slots, nested containers (a FrameLayout, a LinearLayout and two ConstraintLayouts), an
 * ImageView, two ITextView fields and three TextViews. There is no inflate, so callers pass an
 * already created view to bind. bind looks up fifteen ids in a fixed order and builds the binding
 * only when each one is found. The first absent id stops the search and is reported in a
 * NullPointerException, and later ids are not checked.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.ITextView;

public final class MediaGridItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final SimpleDraweeView image1;

    @NonNull
    public final SimpleDraweeView image2;

    @NonNull
    public final SimpleDraweeView image3;

    @NonNull
    public final SimpleDraweeView image4;

    @NonNull
    public final SimpleDraweeView image5;

    @NonNull
    public final TextView label;

    /**
     * content, and footer below, are ConstraintLayouts nested inside the root; they are distinct
     * from rootView, which is what getRoot returns.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final LinearLayout row;

    @NonNull
    public final ITextView badge;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final ITextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView caption;

    /**
     * There are sixteen parameters, including five consecutive SimpleDraweeViews, two ITextViews
     * and three TextViews. The call in bind must keep exactly this order, or images and texts land
     * in the wrong fields with no compile error.
     */
    private MediaGridItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout frame, @NonNull TextView label, @NonNull ConstraintLayout content,
            @NonNull LinearLayout row, @NonNull ITextView badge,
            @NonNull SimpleDraweeView image1, @NonNull SimpleDraweeView image2,
            @NonNull SimpleDraweeView image3, @NonNull SimpleDraweeView image4,
            @NonNull SimpleDraweeView image5, @NonNull ConstraintLayout footer,
            @NonNull ImageView icon, @NonNull ITextView subtitle, @NonNull TextView title,
            @NonNull TextView caption) {
        this.rootView = rootView;
        this.frame = frame;
        this.label = label;
        this.content = content;
        this.row = row;
        this.badge = badge;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.image5 = image5;
        this.footer = footer;
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;
        this.caption = caption;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MediaGridItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // content, row and badge come from media_grid_item_content,
            // media_grid_item_secondary_container and media_grid_item_badge. Field names differ
            // from the ids, so edit the layout by id.
            id = R.id.media_grid_item_content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.media_grid_item_secondary_container;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.media_grid_item_badge;
            ITextView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            // The five image ids are checked from image1 to image5. If image3 is absent, image1
            // and image2 pass, the message names media_grid_item_image3, and image4 and image5 are
            // not looked up.
            id = R.id.media_grid_item_image1;
            SimpleDraweeView image1 = ViewBindings.findChildViewById(rootView, id);
            if (image1 == null) {
                break missingId;
            }

            id = R.id.media_grid_item_image2;
            SimpleDraweeView image2 = ViewBindings.findChildViewById(rootView, id);
            if (image2 == null) {
                break missingId;
            }

            id = R.id.media_grid_item_image3;
            SimpleDraweeView image3 = ViewBindings.findChildViewById(rootView, id);
            if (image3 == null) {
                break missingId;
            }

            id = R.id.media_grid_item_image4;
            SimpleDraweeView image4 = ViewBindings.findChildViewById(rootView, id);
            if (image4 == null) {
                break missingId;
            }

            id = R.id.media_grid_item_image5;
            SimpleDraweeView image5 = ViewBindings.findChildViewById(rootView, id);
            if (image5 == null) {
                break missingId;
            }

            // footer is filled from the media_grid_item_info id and icon from
            // media_grid_item_left_icon.
            id = R.id.media_grid_item_info;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.media_grid_item_left_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // subtitle is taken from the primary_text id and title from the secondary_text id.
            // Check these ids before setting text on either field.
            id = R.id.media_grid_item_primary_text;
            ITextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.media_grid_item_secondary_text;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // caption is read from the titleText id, which other layouts here also use for their
            // own views. Lookup only searches beneath this root, so those views do not collide.
            id = R.id.titleText;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout after all fifteen lookups succeed; a different
            // root type throws ClassCastException at this point.
            return new MediaGridItemBinding((ConstraintLayout) rootView, frame, label, content, row,
                    badge, image1, image2, image3, image4, image5, footer, icon, subtitle, title,
                    caption);
        }
        // id still holds the failing lookup's value. getResourceName expands it, so the exception
        // message names the exact view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
