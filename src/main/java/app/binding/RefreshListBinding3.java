/*
 * Binds refresh_list_layout: a FrameLayout root containing a content frame, a RecyclerView, a
 * swipe-refresh layout and separate frames for empty and error states. inflate creates the layout,
 * adds it to the parent when asked and passes the root to bind. bind resolves five ids in a fixed
 * order and throws naming the first one missing. The binding then holds final references to all
 * five views.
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
import com.bratelio.sticker.R;

public final class RefreshListBinding3 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Taken from R.id.content_layout, which must be a FrameLayout in this layout.
     */
    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final FrameLayout emptyFrame;

    @NonNull
    public final FrameLayout errorFrame;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AccentColorSwipeRefreshLayout refreshLayout;

    /**
     * Parameter order matches the lookup order in bind, not the order in which the fields are
     * declared.
     */
    private RefreshListBinding3(@NonNull final FrameLayout rootView,
            @NonNull final FrameLayout contentFrame, @NonNull final RecyclerView recyclerView,
            @NonNull final AccentColorSwipeRefreshLayout refreshLayout,
            @NonNull final FrameLayout emptyFrame, @NonNull final FrameLayout errorFrame) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.emptyFrame = emptyFrame;
        this.errorFrame = errorFrame;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding3 inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.refresh_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding3 bind(@NonNull final View rootView) {
        int id;
        missingId: {
            id = R.id.content_layout;
            // findChildViewById is generic, so the FrameLayout cast happens at this assignment; a
            // view of another type under content_layout throws ClassCastException instead of the
            // missing-view error.
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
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

            // emptyFrame and errorFrame are both required. A layout lacking either fails here even
            // when the list views are present, and the empty frame is reported first when both are
            // missing.
            id = R.id.empty_frame;
            FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
            if (emptyFrame == null) {
                break missingId;
            }

            id = R.id.error_frame;
            FrameLayout errorFrame = ViewBindings.findChildViewById(rootView, id);
            if (errorFrame == null) {
                break missingId;
            }

            // Cast of the root to FrameLayout happens only once all five lookups have succeeded.
            return new RefreshListBinding3((FrameLayout) rootView, contentFrame, recyclerView,
                    refreshLayout, emptyFrame, errorFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
