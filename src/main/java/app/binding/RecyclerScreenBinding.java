/*
 * Binds the single RecyclerView child of a ConstraintLayout-rooted screen from a view the caller
 * already holds.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerScreenBinding implements ViewBinding {
    public final RecyclerView list;
    private final ConstraintLayout root;

    private RecyclerScreenBinding(ConstraintLayout root, RecyclerView list) {
        this.root = root;
        this.list = list;
    }

    public static RecyclerScreenBinding bind(View view) {
        // With only one child to find, the id is used directly instead of a tracking variable. If
        // the child is absent, the throw names 2131363532; a root that is not a ConstraintLayout
        // makes the cast throw.
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, 2131363532);
        if (list != null) {
            return new RecyclerScreenBinding((ConstraintLayout) view, list);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131363532)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
