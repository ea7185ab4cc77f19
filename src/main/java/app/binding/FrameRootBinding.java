/*
 * Wraps an existing FrameLayout root that has no child views to bind; bind only checks for null
 * and casts.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding class that wraps and exposes a FrameLayout root view.
 */
public final class FrameRootBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private FrameRootBinding(@NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameRootBinding bind(@NonNull View rootView) {
        // Casting null succeeds, so without this check a null root would yield a binding whose
        // getRoot returns null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FrameRootBinding((FrameLayout) rootView);
    }
}
