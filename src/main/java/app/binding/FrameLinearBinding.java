/*
 * Binds a FrameLayout root that must contain a LinearLayout with ID category_container. bind finds
 * that child and stores both views. If the child is absent, it throws a NullPointerException
 * naming the ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * 容器+线性内容布局：外层 FrameLayout 包含一个 LinearLayout。
 */
public final class FrameLinearBinding implements ViewBinding {
    private final FrameLayout root;

    public final LinearLayout contentLayout;

    private FrameLinearBinding(FrameLayout root, LinearLayout contentLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static FrameLinearBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.category_container;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The root is cast only after the child is found, so a missing child is reported
            // before a wrong root type would be.
            return new FrameLinearBinding((FrameLayout) rootView, contentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
