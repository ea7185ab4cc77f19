package app.view;

import android.view.ViewGroup;

/**
 * Empties a container (e.g. an ad frame before a new ad goes in, or when its page goes away).
 */
public final class ViewCleaner {

    private ViewCleaner() {
    }

    /** A null container is ignored. */
    public static void clear(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
