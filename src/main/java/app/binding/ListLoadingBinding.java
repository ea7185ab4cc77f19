/*
 * Binds the layout_list_loading screen. inflate builds it, and bind finds the LoadingView, the
 * RecyclerView and a TextView under the ConstraintLayout root. If any is absent, bind fails with
 * that view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

/**
 * 列表加载页：包含加载指示器、RecyclerView 与文本。
 */
public final class ListLoadingBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final LoadingView loadingView;

    public final RecyclerView listView;

    public final TextView emptyText;

    private ListLoadingBinding(ConstraintLayout root, LoadingView loadingView,
            RecyclerView listView, TextView emptyText) {
        this.root = root;
        this.loadingView = loadingView;
        this.listView = listView;
        this.emptyText = emptyText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * There is no one-argument overload here, so callers always pass a parent. A null parent works
     * only with attachToParent false.
     */
    public static ListLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListLoadingBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.pb;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.list_view;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // The ID text is also looked up by CardButtonBinding2, but each lookup searches only
            // under the rootView it is given, so the two layouts do not interfere.
            id = R.id.text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or the cast throws ClassCastException.
            return new ListLoadingBinding((ConstraintLayout) rootView, loadingView, listView,
                    emptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
