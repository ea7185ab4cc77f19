/*
 * Binds a layout whose FrameLayout root holds a swipe-to-refresh container and a RecyclerView,
 * giving callers direct references to both. inflate builds the layout and delegates to bind. bind
 * resolves the two children in order and throws a NullPointerException naming the first missing
 * id.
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

public final class SwipeRefreshRecyclerBinding2 implements ViewBinding {
    public final AccentColorSwipeRefreshLayout refreshLayout;

    public final RecyclerView recyclerView;

    private final FrameLayout rootFrame;

    private SwipeRefreshRecyclerBinding2(FrameLayout rootFrame,
            AccentColorSwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        this.rootFrame = rootFrame;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootFrame;
    }

    @NonNull
    public static SwipeRefreshRecyclerBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params generated by it. Attachment is
        // left to the addView below, which needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.layout_swipe_refresh_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwipeRefreshRecyclerBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child view that is missing.
        int id;
        // refreshLayout is checked first, so if both children are missing, only refreshLayout's id
        // appears in the message.
        missingId: {
            id = R.id.refreshLayout;
            AccentColorSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The FrameLayout cast throws ClassCastException for any other root type.
            return new SwipeRefreshRecyclerBinding2((FrameLayout) rootView, refreshLayout, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
