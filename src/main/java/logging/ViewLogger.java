package logging;

import android.view.View;
import android.view.ViewGroup;

import log.Logger2;

/** Debug log of a view about to be shown: its class and how many children it holds. */
public final class ViewLogger {

    private ViewLogger() {
    }

    public static void log(View view) {
        if (view == null) return;
        int children = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
        Logger2.debug("ViewLogger", view.getClass().getSimpleName() + " children=" + children);
    }
}
