/*
 * Hides the soft keyboard for each listed view's window, and swallows any failure.
 */
package bookmark;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

abstract class KeyboardUtils {

    public static void hideKeyboardForViews(Context context, List<View> viewList) {
        try {
            // A null list does nothing; a null element throws, and the catch below ends the loop.
            if (viewList != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                for (View view : viewList) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {

        }
    }
}
