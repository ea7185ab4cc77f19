/*
 * Inflates or binds a LinearLayout layout with an ImageView and a nested LinearLayout, and checks
 * both before building the binding. inflate always routes through bind, so an inflated view that
 * lacks either child fails there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A minimal binding for layouts that contain an ImageView and a nested LinearLayout.
 */
public final class LinearImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Private; bind is the only caller and passes only views it has already checked.
     */
    private LinearImageBinding(@NonNull LinearLayout root,
                               @NonNull ImageView iconView,
                               @NonNull LinearLayout contentLayout) {
        this.root = root;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearImageBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflating without attachment returns the new root for bind; addView then attaches it, so
        // attachToParent set to true requires a non-null parent.
        View view = inflater.inflate(2131558613, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static LinearImageBinding bind(@NonNull View rootView) {
        ImageView iconView = ViewBindings.findChildViewById(rootView, 2131362054);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362054)));
        }
        // contentLayout must be a descendant: findChildViewById never matches the root, so even a
        // root carrying this ID would not be returned here.
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131362233);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362233)));
        }
        // The root must itself be a LinearLayout, or the cast throws after both lookups have
        // succeeded.
        return new LinearImageBinding((LinearLayout) rootView, iconView, contentLayout);
    }
}
