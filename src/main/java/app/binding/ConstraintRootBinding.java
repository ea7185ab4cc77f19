/*
 * Wraps a layout whose only bound view is its ConstraintLayout root: inflate creates the
 * hierarchy, and bind stores the root without looking up any children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding class that simply wraps the root ConstraintLayout.
 */
public final class ConstraintRootBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    private ConstraintRootBinding(@NonNull ConstraintLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintRootBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConstraintRootBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Attachment is done by hand after inflating with attach set to false, so the inflated
        // root, not the parent, reaches bind. Passing attachToParent as true needs a non-null
        // parent.
        View view = inflater.inflate(2131558465, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ConstraintRootBinding bind(@NonNull View rootView) {
        // Casting null succeeds in Java, so without this check a binding with a null root could be
        // built; with it, a null root fails at once with the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ConstraintRootBinding((ConstraintLayout) rootView);
    }
}
