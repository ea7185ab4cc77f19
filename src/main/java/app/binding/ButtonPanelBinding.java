/*
 * Binds an ImageButton and two FrameLayouts inside a FrameLayout root. The binding is built either
 * from an existing view through bind or from a freshly inflated layout through inflate, which
 * always ends by calling bind. A missing child stops binding with a NullPointerException naming
 * the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding implements ViewBinding {
    public final ImageButton button;
    public final FrameLayout leftFrame;
    public final FrameLayout rightFrame;
    private final FrameLayout root;

    private ButtonPanelBinding(FrameLayout root, ImageButton button, FrameLayout leftFrame, FrameLayout rightFrame) {
        this.root = root;
        this.button = button;
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
    }

    public static ButtonPanelBinding bind(View view) {
        // Reassigned before each lookup. For example, when only rightFrame is absent, the message
        // names 2131363430.
        int id = 2131362195;
        ImageButton button = (ImageButton) ViewBindings.findChildViewById(view, 2131362195);
        if (button != null) {
            id = 2131362270;
            FrameLayout leftFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131362270);
            if (leftFrame != null) {
                id = 2131363430;
                FrameLayout rightFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131363430);
                if (rightFrame != null) {
                    return new ButtonPanelBinding((FrameLayout) view, button, leftFrame, rightFrame);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ButtonPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the new layout's own root rather than the parent, and
        // bind needs that root; a non-null parent still supplies layout params.
        View view = inflater.inflate(2131558546, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws.
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
