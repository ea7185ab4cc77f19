/*
 * Gives typed access to the views of the layout_accent_refresh_list layout: a FrameLayout root
 * holding two RecyclerViews and an accent-color swipe-refresh layout. inflate builds the tree and
 * passes its root to bind. bind looks up each child by id and returns an instance with every field
 * set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;

public final class AccentRefreshListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final AccentColorSwipeRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView contentRv;

    private AccentRefreshListBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView listView,
            @NonNull AccentColorSwipeRefreshLayout refreshLayout, @NonNull RecyclerView contentRv) {
        this.rootView = rootView;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.contentRv = contentRv;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccentRefreshListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root, where true would return the
        // parent, while a non-null parent still supplies layout params. The add is done by hand,
        // so parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.layout_accent_refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccentRefreshListBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Lookups run in the order content_list, swipe_refresh, content_rv. If the last two are
        // both absent, the block stops at swipe_refresh and only that name appears in the message.
        missingId: {
            id = R.id.content_list;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.swipe_refresh;
            AccentColorSwipeRefreshLayout refreshLayout =
                    ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.content_rv;
            RecyclerView contentRv = ViewBindings.findChildViewById(rootView, id);
            if (contentRv == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after every lookup succeeds, so a root of another
            // type fails with ClassCastException instead of the missing-view error.
            return new AccentRefreshListBinding((FrameLayout) rootView, listView, refreshLayout, contentRv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
