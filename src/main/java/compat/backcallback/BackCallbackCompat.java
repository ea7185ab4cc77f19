/*
 * Reports whether an object implements the platform's OnBackInvokedCallback interface.
 */
package compat.backcallback;

import android.window.OnBackInvokedCallback;

public abstract class BackCallbackCompat {

    public static boolean isBackCallback(Object callback) {
        return callback instanceof OnBackInvokedCallback;
    }

}
