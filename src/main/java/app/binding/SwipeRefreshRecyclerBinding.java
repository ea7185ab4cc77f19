/*
 * Inflates or binds a FrameLayout layout holding a RecyclerView and an
 * AccentColorSwipeRefreshLayout, and exposes both. inflate passes the new root to bind, which
 * requires both children before it constructs the binding.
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

/**
 * A minimal binding for layouts that contain a RecyclerView and a swipe refresh layout.
 */
public final class SwipeRefreshRecyclerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Found anywhere beneath the root; bind does not check where it sits in the hierarchy relative
     * to recyclerView.
     */
    @NonNull
    public final AccentColorSwipeRefreshLayout swipeRefresh;

    private SwipeRefreshRecyclerBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView,
                                        @NonNull AccentColorSwipeRefreshLayout swipeRefresh) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static SwipeRefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // The inflater never attaches, so the inflated root is what bind receives. addView then
        // attaches it, which requires a non-null parent when attachToParent is true.
        View view = inflater.inflate(2131558697, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static SwipeRefreshRecyclerBinding bind(@NonNull View rootView) {
        // The RecyclerView is checked first; if both views are missing, the exception names only
        // this ID.
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131362267);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362267)));
        }
        AccentColorSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, 2131363480);
        if (swipeRefresh == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363480)));
        }
        // The root must be a FrameLayout, or the cast throws after both lookups have succeeded.
        return new SwipeRefreshRecyclerBinding((FrameLayout) rootView, recyclerView, swipeRefresh);
    }
}
