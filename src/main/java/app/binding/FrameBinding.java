/*
 * Wraps a bare FrameLayout as a ViewBinding. bind checks the given view for null and casts it,
 * with no child lookups.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 简单容器布局：仅有一个根 FrameLayout。
 */
public final class FrameBinding implements ViewBinding {
    private final FrameLayout root;

    private FrameBinding(FrameLayout root) {
        this.root = root;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static FrameBinding bind(View rootView) {
        // Checked explicitly because casting null succeeds, which would otherwise yield a binding
        // whose root is null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FrameBinding((FrameLayout) rootView);
    }
}
