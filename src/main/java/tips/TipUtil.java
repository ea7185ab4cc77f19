package tips;

import android.view.View;

/**
 * Shows and hides a tip view (such as an input error hint). The callers pass an animation kind
 * the code does not spell out; the tip changes visibility at once and then runs the callback.
 */
public class TipUtil {

    public static void show(View tip, int animKind, Runnable onDone) {
        if (tip == null) return;
        tip.setVisibility(View.VISIBLE);
        if (onDone != null) onDone.run();
    }

    public static void hide(View tip, int animKind, Runnable onDone) {
        if (tip == null) return;
        tip.setVisibility(View.GONE);
        if (onDone != null) onDone.run();
    }
}
