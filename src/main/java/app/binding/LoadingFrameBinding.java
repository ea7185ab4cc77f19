/*
 * Binds an already inflated loading layout that holds a container, two LoadingView instances and a
 * text view, under a FrameLayout root. Only bind is provided, so the root must come from an
 * inflation done by the caller. bind finds the four children in a fixed order and throws on the
 * first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import android.widget.TextView;

public final class LoadingFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Taken from R.id.loading_container in bind.
     */
    @NonNull
    public final FrameLayout container;

    /**
     * loadingView and loading are separate LoadingView instances taken from two different ids,
     * loadingView and loading, so showing or hiding one does not affect the other.
     */
    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final LoadingView loading;

    @NonNull
    public final TextView gp;

    private LoadingFrameBinding(@NonNull final FrameLayout rootView,
            @NonNull final FrameLayout container, @NonNull final LoadingView loadingView, @NonNull final LoadingView loading, @NonNull final TextView gp) {
        this.rootView = rootView;
        this.container = container;
        this.loadingView = loadingView;
        this.loading = loading;
        this.gp = gp;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingFrameBinding bind(@NonNull final View rootView) {
        int id;
        // Breaking out of this block leaves id set to the failing lookup. If loading were absent,
        // the message would name R.id.loading even when gp is also missing.
        missingId: {
            id = R.id.loading_container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.loading;
            LoadingView loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.gp;
            TextView gp = ViewBindings.findChildViewById(rootView, id);
            if (gp == null) {
                break missingId;
            }

            // All four children exist at this point; the root is cast to FrameLayout as the
            // binding is built.
            return new LoadingFrameBinding((FrameLayout) rootView, container, loadingView, loading, gp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
