/*
 * Binds a LinearLayout root holding two LoadingViews, pb and loading, and two RecyclerViews,
 * recyclerview and words_list, all required. Having no inflate method, it is used by passing an
 * already inflated root to bind, as NestedScrollBinding does for its list_layout child.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

/**
 * 加载 + 列表 布局：LoadingView 与 RecyclerView 组合。
 */
public final class LoadingListBinding3 implements ViewBinding {
    private final LinearLayout root;

    public final LoadingView loadingView;

    public final RecyclerView recyclerView;

    /**
     * A second LoadingView, distinct from loadingView; both must be present for bind to succeed.
     */
    public final LoadingView loading;

    public final RecyclerView wordsList;

    private LoadingListBinding3(LinearLayout root, LoadingView loadingView,
            RecyclerView recyclerView, LoadingView loading, RecyclerView wordsList) {
        this.root = root;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.loading = loading;
        this.wordsList = wordsList;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Checks run pb, recyclerview, loading, then words_list. If only words_list is absent, the
     * first three are found and the error names words_list.
     */
    public static LoadingListBinding3 bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.pb;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.recyclerview;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.loading;
            LoadingView loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.words_list;
            RecyclerView wordsList = ViewBindings.findChildViewById(rootView, id);
            if (wordsList == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; a view of another layout class throws
            // ClassCastException.
            return new LoadingListBinding3((LinearLayout) rootView, loadingView, recyclerView, loading, wordsList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
