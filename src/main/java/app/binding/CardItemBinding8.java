/*
 * Wraps an already-inflated card layout whose root is a ConstraintLayout, resolving ten child
 * views by id once so callers reach them through final fields instead of repeated lookups. bind is
 * the only way to build an instance. It looks up each required child in a fixed order, hands the
 * results positionally to the private constructor, and fails with a NullPointerException naming
 * the first id it cannot find. getRoot returns the same root view that was passed to bind.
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

public final class CardItemBinding8 implements ViewBinding {
    public final LinearLayout actionLayout;

    public final FrameLayout frameContainer;

    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * ConstraintLayout so callers need no cast.
     */
    private final ConstraintLayout rootLayout;

    public final ImageView iconImage;

    public final SimpleDraweeView thumbnailImage;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final TextView tertiaryText;

    public final TextView titleText;

    public final View dividerView;

    /**
     * Bound from R.id.fire_flag, the only id here that differs from its field name, so renaming
     * this field leaves the layout id it reads unchanged.
     */
    @NonNull
    public final ImageView fireFlag;

    /**
     * The parameter order differs from the field order, and bind passes arguments by position.
     * Four parameters are TextView, so swapping two of them here or in bind's call still compiles
     * but wires the wrong views.
     */
    private CardItemBinding8(ConstraintLayout rootLayout, FrameLayout frameContainer, TextView titleText,
            View dividerView, ImageView iconImage, TextView primaryText, TextView secondaryText,
            TextView tertiaryText, LinearLayout actionLayout, SimpleDraweeView thumbnailImage, ImageView fireFlag) {
        this.rootLayout = rootLayout;
        this.frameContainer = frameContainer;
        this.titleText = titleText;
        this.dividerView = dividerView;
        this.iconImage = iconImage;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.actionLayout = actionLayout;
        this.thumbnailImage = thumbnailImage;
        this.fireFlag = fireFlag;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CardItemBinding8 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child view that is missing.
        int id;
        // id is reassigned before each search so that, when a break fires, it still holds the
        // failing id for the message below. The search order decides what is reported: if both
        // frameContainer and fireFlag are absent, only frameContainer is named.
        missingId: {
            id = R.id.frameContainer;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.dividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.primaryText;
            TextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.secondaryText;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            id = R.id.tertiaryText;
            TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
            if (tertiaryText == null) {
                break missingId;
            }

            id = R.id.actionLayout;
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.thumbnailImage;
            SimpleDraweeView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.fire_flag;
            ImageView fireFlag = ViewBindings.findChildViewById(rootView, id);
            if (fireFlag == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned a view; the cast throws
            // ClassCastException if rootView is not a ConstraintLayout.
            return new CardItemBinding8((ConstraintLayout) rootView, frameContainer, titleText, dividerView, iconImage, primaryText, secondaryText, tertiaryText, actionLayout, thumbnailImage, fireFlag);
        }
        // getResourceName gives the package:type/entry form, so a missing titleText yields a
        // message ending in ":id/titleText"; it throws Resources.NotFoundException instead if the
        // id is unknown to the resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
