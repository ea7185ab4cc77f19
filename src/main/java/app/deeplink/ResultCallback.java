/*
 * Receives either a Pair result on success or a failure Throwable.
 */
package app.deeplink;

import android.util.Pair;

public interface ResultCallback {

    void onSuccess(Pair result);

    void onFailure(Throwable error);
}
