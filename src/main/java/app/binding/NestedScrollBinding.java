/*
 * Binds the layout_nestedscroll page. inflate creates it, and bind walks the NestedScrollView root
 * for a header, a content LinearLayout, several FrameLayout containers and a list section. The
 * header and list views are not stored directly: each is handed to its own binding class's bind,
 * and the resulting nested bindings become fields. A missing view at this level is reported by ID
 * here, while a failure inside a nested bind propagates from that call.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * 嵌套滚动页布局：NestedScrollView + 头部 header + 内容容器 + 列表区域。
 */
public final class NestedScrollBinding implements ViewBinding {
    private final NestedScrollView root;

    /**
     * A nested binding built from the view with ID header_sticker, not the view itself.
     */
    public final IconRowBinding headerBinding;

    public final LinearLayout contentLayout;

    public final FrameLayout topFrame;

    /**
     * Nested binding for the list_layout view, giving access to its loading views and lists.
     */
    public final LoadingListBinding3 listBinding;

    public final FrameLayout bottomFrame;

    public final FrameLayout youMayLikeContainer;

    public final FrameLayout tagContainer;

    private NestedScrollBinding(NestedScrollView root, IconRowBinding headerBinding,
            LinearLayout contentLayout, FrameLayout topFrame, LoadingListBinding3 listBinding,
            FrameLayout bottomFrame, FrameLayout youMayLikeContainer, FrameLayout tagContainer) {
        this.root = root;
        this.headerBinding = headerBinding;
        this.contentLayout = contentLayout;
        this.topFrame = topFrame;
        this.listBinding = listBinding;
        this.bottomFrame = bottomFrame;
        this.youMayLikeContainer = youMayLikeContainer;
        this.tagContainer = tagContainer;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    public static NestedScrollBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_nestedscroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NestedScrollBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.header_sticker;
            // Looked up as a plain View because only its presence is checked here; its contents
            // are handled by IconRowBinding.bind on the next line.
            View headerSticker = ViewBindings.findChildViewById(rootView, id);
            if (headerSticker == null) {
                break missingId;
            }
            // Any exception from this call leaves bind at once and skips the missingId path below.
            IconRowBinding headerBinding = IconRowBinding.bind(headerSticker);

            id = R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.top_frame;
            FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
            if (topFrame == null) {
                break missingId;
            }

            id = R.id.list_layout;
            View listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }
            // If list_layout lacks one of its own four views, the NullPointerException thrown by
            // LoadingListBinding3.bind names that inner ID, and none of the lookups after this
            // line run.
            LoadingListBinding3 listBinding = LoadingListBinding3.bind(listLayout);

            id = R.id.bottom_frame;
            FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
            if (bottomFrame == null) {
                break missingId;
            }

            id = R.id.you_may_like_container;
            FrameLayout youMayLikeContainer = ViewBindings.findChildViewById(rootView, id);
            if (youMayLikeContainer == null) {
                break missingId;
            }

            id = R.id.tag_container;
            FrameLayout tagContainer = ViewBindings.findChildViewById(rootView, id);
            if (tagContainer == null) {
                break missingId;
            }

            // Both nested bindings are built before this root cast, so a wrong root type is
            // detected only after both sub-layouts have bound.
            return new NestedScrollBinding((NestedScrollView) rootView, headerBinding,
                    contentLayout, topFrame, listBinding, bottomFrame, youMayLikeContainer, tagContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
