/*
 * Binds five TextView and ImageView children plus two more TextViews of a ConstraintLayout-rooted
 * item. bind checks the first five in a nested chain that records the current id for one shared
 * throw. It then checks btnCancel and btnDiscard, each with its own immediate throw. inflate
 * builds the layout, adds it to a parent if asked, and hands it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemInfoBinding implements ViewBinding {

    public final TextView actionText;

    public final ImageView iconImage;

    private final ConstraintLayout root;

    public final TextView subtitleText;

    public final TextView timeText;

    public final TextView titleText;

    public final TextView btnCancel;

    public final TextView btnDiscard;

    private ItemInfoBinding(ConstraintLayout root, TextView titleText, TextView subtitleText, ImageView iconImage, TextView timeText, TextView actionText, TextView btnCancel, TextView btnDiscard) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.timeText = timeText;
        this.actionText = actionText;
        this.btnCancel = btnCancel;
        this.btnDiscard = btnDiscard;
    }

    public static ItemInfoBinding bind(View view) {
        // Moved to the next id before each lookup. For example, with titleText and subtitleText
        // found but iconImage absent, the shared throw names 2131362403.
        int id = 2131362135;
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131362135);
        if (titleText != null) {
            id = 2131362349;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, 2131362349);
            if (subtitleText != null) {
                id = 2131362403;
                ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, 2131362403);
                if (iconImage != null) {
                    id = 2131363800;
                    TextView timeText = (TextView) ViewBindings.findChildViewById(view, 2131363800);
                    if (timeText != null) {
                        id = 2131363976;
                        // The same numeric id is bound as titleText in CardPairBinding; ids can
                        // repeat across layouts, and here the view under it must be a TextView or
                        // the cast throws.
                        TextView actionText = (TextView) ViewBindings.findChildViewById(view, 2131363976);
                        if (actionText != null) {
                            // These two lookups throw on the spot with their own R.id constant and
                            // leave id unchanged, so they never reach the shared throw below.
                            TextView btnCancel = ViewBindings.findChildViewById(view, R.id.btn_cancel);
                            if (btnCancel == null) {
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(view.getResources().getResourceName(R.id.btn_cancel)));
                            }
                            TextView btnDiscard = ViewBindings.findChildViewById(view, R.id.btn_discard);
                            if (btnDiscard == null) {
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(view.getResources().getResourceName(R.id.btn_discard)));
                            }
                            // The root is cast to ConstraintLayout only after every child lookup
                            // succeeds, so a wrong root type shows up as ClassCastException here
                            // rather than as a missing-view message.
                            return new ItemInfoBinding((ConstraintLayout) view, titleText, subtitleText, iconImage, timeText, actionText, btnCancel, btnDiscard);
                        }
                    }
                }
            }
        }
        // Reached only when one of the first five lookups fails; btnCancel and btnDiscard throw
        // before this point.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ItemInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation, so inflate returns the item view itself rather than the
        // parent.
        View view = inflater.inflate(2131558543, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
