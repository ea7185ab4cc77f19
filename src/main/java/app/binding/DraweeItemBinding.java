/*
 * Binds the layout_item_drawee item. inflate creates the view tree under an optional parent and
 * passes its root to bind. bind looks up nine required child views: two SimpleDraweeView images,
 * text views for name, time, count and description, badge and video icons, and an info
 * ConstraintLayout. It stores them with the FrameLayout root. Lookup stops at the first missing
 * view and reports its resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;

/**
 * Fresco 图片布局：包含头像、主图、信息区，以及播放/数量显示。
 */
public final class DraweeItemBinding implements ViewBinding {
    private final FrameLayout root;

    public final SimpleDraweeView avatarImage;

    public final TextView nameText;

    public final ImageView badgeImage;

    public final TextView timeText;

    public final SimpleDraweeView thumbImage;

    public final ImageView playIcon;

    public final TextView countText;

    public final ConstraintLayout infoLayout;

    public final TextView descText;

    private DraweeItemBinding(FrameLayout root, SimpleDraweeView avatarImage, TextView nameText,
            ImageView badgeImage, TextView timeText, SimpleDraweeView thumbImage,
            ImageView playIcon, TextView countText, ConstraintLayout infoLayout,
            TextView descText) {
        this.root = root;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.badgeImage = badgeImage;
        this.timeText = timeText;
        this.thumbImage = thumbImage;
        this.playIcon = playIcon;
        this.countText = countText;
        this.infoLayout = infoLayout;
        this.descText = descText;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Passing a parent with attachToParent false still lets the inflater build layout parameters
     * from that parent. With attachToParent true the parent must be non-null, since addView is
     * called on it.
     */
    public static DraweeItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_item_drawee, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The order of lookups decides which ID is reported when several are missing: imgHead is
     * checked first and desc last.
     */
    public static DraweeItemBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.imgHead;
            // findChildViewById returns null when no matching view is found, and that null, not an
            // exception, is what sends control to the error path.
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.name;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.imgBage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.time;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // cover and imgHead are both SimpleDraweeView, so the two image fields differ only by
            // the ID used to look them up.
            id = R.id.cover;
            SimpleDraweeView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = R.id.video;
            ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = R.id.count;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.info_layout;
            ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.desc;
            TextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            // The root cast requires a FrameLayout. Any other root type throws ClassCastException,
            // even after all children were found.
            return new DraweeItemBinding((FrameLayout) rootView, avatarImage, nameText, badgeImage,
                    timeText, thumbImage, playIcon, countText, infoLayout, descText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
