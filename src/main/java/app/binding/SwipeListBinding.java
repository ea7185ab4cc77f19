/*
 * Binds the layout_swipelist layout, whose root is an AccentColorSwipeRefreshLayout wrapping a
 * RecyclerView. inflate builds it, and bind finds the list by ID and stores it with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;
import com.bratelio.sticker.R;

/**
 * SwipeRefreshLayout + RecyclerView 组合：用于支持下拉刷新的列表布局。
 */
public final class SwipeListBinding implements ViewBinding {
    private final AccentColorSwipeRefreshLayout root;

    public final RecyclerView listView;

    /**
     * Refers to the same object as root; it is public, while root stays private behind getRoot.
     */
    public final AccentColorSwipeRefreshLayout refreshLayout;

    private SwipeListBinding(AccentColorSwipeRefreshLayout root, RecyclerView listView,
            AccentColorSwipeRefreshLayout refreshLayout) {
        this.root = root;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public AccentColorSwipeRefreshLayout getRoot() {
        return root;
    }

    public static SwipeListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_swipelist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SwipeListBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            // recycler_view is the only ID checked, so it is the only one the error path can
            // report.
            id = R.id.recycler_view;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // Taken from the root by a cast, not by lookup, since findChildViewById searches the
            // root's children and would not return the root itself.
            AccentColorSwipeRefreshLayout refreshLayout =
                    (AccentColorSwipeRefreshLayout) rootView;

            return new SwipeListBinding((AccentColorSwipeRefreshLayout) rootView, listView,
                    refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
