package mvp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrolin.common.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Base of a presenter that drives one view (a Fragment or an Activity). The view is held weakly, so
 * getView() and getActivity() return null once it is gone.
 */
public abstract class BasePresenter<V> {
    private final WeakReference<V> viewRef;

    public BasePresenter(V view) {
        this.viewRef = new WeakReference<>(view);
    }

    public V getView() {
        return viewRef.get();
    }

    /** The view's activity, or null when the view is gone or not attached. */
    public FragmentActivity getActivity() {
        V view = getView();
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        if (view instanceof FragmentActivity) {
            return (FragmentActivity) view;
        }
        return null;
    }

    /** Runs action on the UI thread with the view, if the view is still there. */
    public void withView(Consumer<V> action) {
        ThreadUtils.runOnUi(() -> {
            V view = getView();
            if (view != null) {
                action.accept(view);
            }
        });
    }

    /** Runs action on the UI thread with the view's activity, if it is still alive. */
    public void withActivity(Consumer<FragmentActivity> action) {
        ThreadUtils.runOnUi(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                action.accept(activity);
            }
        });
    }
}
