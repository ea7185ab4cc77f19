/*
 * Action callback that, beyond ActionCallback's arguments, also passes pid, an ad label and a
 * dark-mode flag.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;

public interface ExtendedActionCallback {

    void onAction(Context context, String pid, String adId, String adLabel, boolean darkMode, String action,
                  Bundle extras);
}
