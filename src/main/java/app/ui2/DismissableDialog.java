package app.ui2;

import android.content.Context;

/**
 * A loading dialog shown with a Context; hideLoading is its dismissal hook.
 */
public interface DismissableDialog {
    void showLoading(Context context);

    void hideLoading();
}
