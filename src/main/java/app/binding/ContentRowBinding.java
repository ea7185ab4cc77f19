/*
 * Binds the thirteen child views of the view_content_row layout, a divider plus text and image
 * views, under a ConstraintLayout root. Either inflate overload creates the tree and passes it to
 * bind. bind resolves each id in declaration order and builds an immutable instance only when all
 * are found; otherwise it throws a NullPointerException that names the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for app/src/main/res/layout/view_content_row.xml
 */
public final class ContentRowBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final View divider;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView detailText;

    public final AppCompatImageView startIcon;

    public final AppCompatImageView endIcon;

    public final AppCompatImageView topIcon;

    public final AppCompatImageView bottomIcon;

    public final AppCompatTextView labelOne;

    public final AppCompatTextView labelTwo;

    public final AppCompatTextView labelThree;

    public final AppCompatTextView labelFour;

    /**
     * Filled from the view with id countText, not from an id named after this field, so the layout
     * must keep countText for this field to bind.
     */
    public final AppCompatTextView labelFive;

    private ContentRowBinding(ConstraintLayout rootLayout, View divider,
            AppCompatTextView titleText, AppCompatTextView subtitleText,
            AppCompatTextView detailText, AppCompatImageView startIcon,
            AppCompatImageView endIcon, AppCompatImageView topIcon, AppCompatImageView bottomIcon,
            AppCompatTextView labelOne, AppCompatTextView labelTwo, AppCompatTextView labelThree,
            AppCompatTextView labelFour, AppCompatTextView labelFive) {
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ContentRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload. With a null parent and no attaching, the root's layout attributes
        // get no parent to apply to, and the caller must add the row to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the row itself rather than parent. addView
        // then attaches it, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.view_content_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentRowBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the id just tried. For
        // example, a layout lacking only endIcon and bottomIcon reports endIcon, since it is
        // checked first.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.titleText;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.detailText;
            AppCompatTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.startIcon;
            AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
            if (startIcon == null) {
                break missingId;
            }

            id = R.id.endIcon;
            AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
            if (endIcon == null) {
                break missingId;
            }

            id = R.id.topIcon;
            AppCompatImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = R.id.bottomIcon;
            AppCompatImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
            if (bottomIcon == null) {
                break missingId;
            }

            id = R.id.labelOne;
            AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.labelTwo;
            AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.labelThree;
            AppCompatTextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.labelFour;
            AppCompatTextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            // The fifth label is looked up under countText. A layout that has the other twelve
            // views but no countText fails here, at the last check.
            id = R.id.countText;
            AppCompatTextView labelFive = ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a root of a different type throws
            // ClassCastException after all lookups have succeeded.
            return new ContentRowBinding((ConstraintLayout) rootView, divider, titleText,
                    subtitleText, detailText, startIcon, endIcon, topIcon, bottomIcon, labelOne,
                    labelTwo, labelThree, labelFour, labelFive);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:id/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
