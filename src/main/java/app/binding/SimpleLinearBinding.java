/*
 * Wraps a layout whose root is also its only bound view, a LinearLayout, so getRoot and content
 * return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SimpleLinearBinding implements ViewBinding {
    public final LinearLayout content;
    private final LinearLayout root;

    private SimpleLinearBinding(LinearLayout rootView, LinearLayout content) {
        this.root = rootView;
        this.content = content;
    }

    public static SimpleLinearBinding bind(View view) {
        // The explicit check gives a NullPointerException with the message rootView. No child
        // lookup happens here, and a view that is not a LinearLayout throws ClassCastException on
        // the cast below.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        LinearLayout content = (LinearLayout) view;
        // The same object is passed twice, so root and content always refer to one view.
        return new SimpleLinearBinding(content, content);
    }

    public static SimpleLinearBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131558624, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
