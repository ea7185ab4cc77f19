/*
 * Handles the "finishPage" bridge event by finishing the activity behind its context. The key is
 * ignored, and a non-activity context makes the event do nothing.
 */
package navigation;

import android.app.Activity;
import android.content.Context;

public final class FinishPageAction extends JsBridgeHandler {
    public FinishPageAction(Context context) {
        super("finishPage",context);
    }

    @Override
    public void handleEvent(String key) {
        if (getContext() instanceof Activity){
            ((Activity) getContext()).finish();
        }
    }
}
