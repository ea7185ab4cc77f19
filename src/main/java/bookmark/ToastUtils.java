/*
 * Shows short success or error toasts using the application context and string resources.
 */
package bookmark;

import android.widget.Toast;

import com.calrolin.collection.R;

import core.AppContext;

public final class ToastUtils {

    public static final ToastUtils instance = new ToastUtils();

    private ToastUtils() {
    }

    /**
     * Toast.makeText needs a thread with a Looper, which is normally the main thread.
     */
    public final void showSuccessToast() {
        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.toast_success), Toast.LENGTH_SHORT).show();
    }

    public final void showErrorToast() {
        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
    }
}
