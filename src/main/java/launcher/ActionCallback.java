/*
 * Callback receiving an action string with its context, ad id and extras.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;

public interface ActionCallback {

    void onAction(Context context, String adId, String action, Bundle extras);
}
