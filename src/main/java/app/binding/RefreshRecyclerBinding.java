/*
 * Binds refresh_recycler: a FrameLayout root with a content layout, a RecyclerView and a
 * swipe-refresh layout. inflate builds the layout, adds it to the parent only when asked and
 * delegates to bind. bind resolves the three ids in order and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.widget.accentcolorswiperefreshlayout.AccentColorSwipeRefreshLayout;
import com.bratelio.sticker.R;

public final class RefreshRecyclerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Taken from R.id.content_layout, typed here as LinearLayout, while RefreshListBinding3 reads
     * the same id as a FrameLayout; each binding expects its own layout's view type under that id.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AccentColorSwipeRefreshLayout refreshLayout;

    private RefreshRecyclerBinding(@NonNull final FrameLayout rootView,
            @NonNull final LinearLayout contentLayout, @NonNull final RecyclerView recyclerView,
            @NonNull final AccentColorSwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshRecyclerBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.refresh_recycler, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshRecyclerBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            id = R.id.content_layout;
            // The generic return is cast to LinearLayout at this assignment, so a view of another
            // type under content_layout throws ClassCastException rather than reaching the
            // missing-id message.
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            AccentColorSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // Reached only if all three lookups return non-null; the root is cast to FrameLayout
            // here.
            return new RefreshRecyclerBinding((FrameLayout) rootView, contentLayout, recyclerView,
                    refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
