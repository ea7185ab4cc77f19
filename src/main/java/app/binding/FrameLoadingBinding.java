/*
 * Binds a layout with a ConstraintLayout root holding a body FrameLayout, a LoadingView and a
 * second FrameLayout with ID fragment_container_view_id. bind looks them up in that order and
 * stores all four views. There is no inflate method here, so callers must inflate the layout and
 * pass its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

/**
 * 加载指示器布局：使用 FrameLayout + LoadingView。
 */
public final class FrameLoadingBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final FrameLayout bodyFrame;

    public final LoadingView loadingView;

    /**
     * Holds the FrameLayout found by fragment_container_view_id. It is a separate view from
     * bodyFrame, though both are FrameLayout.
     */
    public final FrameLayout fragmentContainerViewId;

    private FrameLoadingBinding(ConstraintLayout root, FrameLayout bodyFrame,
            LoadingView loadingView, FrameLayout fragmentContainerViewId) {
        this.root = root;
        this.bodyFrame = bodyFrame;
        this.loadingView = loadingView;
        this.fragmentContainerViewId = fragmentContainerViewId;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With fl_body and loading_view both absent, the message names fl_body, the first ID checked.
     */
    public static FrameLoadingBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.fl_body;
            FrameLayout bodyFrame = ViewBindings.findChildViewById(rootView, id);
            if (bodyFrame == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.fragment_container_view_id;
            FrameLayout fragmentContainerViewId = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainerViewId == null) {
                break missingId;
            }

            // Both FrameLayout arguments share a type, so their order here must match the
            // constructor's, or the two fields swap without a compile error.
            return new FrameLoadingBinding((ConstraintLayout) rootView, bodyFrame, loadingView, fragmentContainerViewId);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
