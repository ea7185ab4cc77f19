/*
 * Wraps an already inflated ConstraintLayout and hands out typed references to an image view and
 * two text views found beneath it. There is no inflate method, so the caller inflates or owns the
 * view and passes it to bind. bind checks all three children before the private constructor stores
 * them.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A minimal binding for layouts that contain an image and two text views.
 */
public final class ConstraintImageTextBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final AppCompatTextView subtitleView;

    private ConstraintImageTextBinding2(@NonNull ConstraintLayout root,
                                       @NonNull AppCompatImageView iconView,
                                       @NonNull AppCompatTextView titleView,
                                       @NonNull AppCompatTextView subtitleView) {
        this.root = root;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Never returns null: each lookup either yields a view or throws a NullPointerException naming
     * the missing ID.
     */
    public static ConstraintImageTextBinding2 bind(@NonNull View rootView) {
        // The generic result is cast to AppCompatImageView on assignment, so a view of another
        // class under this ID fails with ClassCastException rather than at the null check.
        AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, 2131362229);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362229)));
        }
        AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, 2131362231);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362231)));
        }
        AppCompatTextView subtitleView = ViewBindings.findChildViewById(rootView, 2131363519);
        if (subtitleView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363519)));
        }
        // The root must be a ConstraintLayout, or the cast throws after all the child checks have
        // passed.
        return new ConstraintImageTextBinding2((ConstraintLayout) rootView, iconView, titleView, subtitleView);
    }
}
