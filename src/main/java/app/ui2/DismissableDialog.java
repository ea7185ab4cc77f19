package app.ui2;

import android.content.Context;

/**
 * A dialog shown with a Context; onDismiss is its dismissal hook.
 */
public interface DismissableDialog {
    void show(Context context);

    void onDismiss();
}
