/*
 * Singleton whose two methods each store true under a fixed preference key, one for the mine tab
 * dot and one for the nav mine dot.
 */
package app.sticker2;

import app.storage.PreferenceStore;

public final class RedDotTracker {

    public static final RedDotTracker INSTANCE = new RedDotTracker();

    private RedDotTracker() {
    }

    public final void markTabMineDot() {
        PreferenceStore.getInstance().put("tab_mine_red_dot", true);
    }

    public final void markNavMineDot() {
        PreferenceStore.getInstance().put("nav_mine_red_dot", true);
    }
}
