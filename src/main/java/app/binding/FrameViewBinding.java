/*
 * Binds an existing FrameLayout root with two required child views, both held as plain View, after
 * checking that both exist below the root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class for a FrameLayout with a single required child view.
 */
public final class FrameViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final View contentView;

    /**
     * Declared as View, so a view of any class under this ID is accepted.
     */
    @NonNull
    public final View redDot;

    private FrameViewBinding(@NonNull FrameLayout root, @NonNull View contentView, @NonNull View redDot) {
        this.root = root;
        this.contentView = contentView;
        this.redDot = redDot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameViewBinding bind(@NonNull View rootView) {
        // Order matters for reporting: if both views are missing, the message names only this
        // first ID.
        View childView = ViewBindings.findChildViewById(rootView, 2131363475);
        if (childView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363475)));
        }
        View redDot = ViewBindings.findChildViewById(rootView, R.id.red_dot);
        if (redDot == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.red_dot)));
        }
        // The cast requires a FrameLayout root and happens only after both lookups succeed.
        return new FrameViewBinding((FrameLayout) rootView, childView, redDot);
    }
}
