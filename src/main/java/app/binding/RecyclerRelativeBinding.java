/*
 * Binds a RelativeLayout header, a title TextView and a RecyclerView inside a FrameLayout root,
 * from either an existing view or a newly inflated layout. bind resolves the three children in
 * order and throws a NullPointerException naming the first missing id. inflate attaches the new
 * view to its parent if asked before delegating to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerRelativeBinding implements ViewBinding {
    public final RelativeLayout headerLayout;
    public final RecyclerView list;
    public final TextView titleText;
    private final FrameLayout root;

    private RecyclerRelativeBinding(
            FrameLayout root,
            RelativeLayout headerLayout,
            TextView titleText,
            RecyclerView list) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.list = list;
    }

    public static RecyclerRelativeBinding bind(View view) {
        // Advances to the next id before each lookup; a missing list leaves 2131363759 here for
        // the message.
        int id = 2131363309;
        RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363309);
        if (headerLayout != null) {
            id = 2131363741;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131363741);
            if (titleText != null) {
                id = 2131363759;
                RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, 2131363759);
                if (list != null) {
                    return new RecyclerRelativeBinding((FrameLayout) view, headerLayout, titleText, list);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RecyclerRelativeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the layout root; when attachToParent is true, a null
        // parent makes addView throw.
        View view = inflater.inflate(2131558714, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
