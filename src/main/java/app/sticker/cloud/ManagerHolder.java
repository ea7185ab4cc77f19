/*
 * Holds the one StickerPackManager and creates it lazily. getInstance calls the synchronized init
 * with the app context each time, but only the first init call stores a context and builds the
 * manager; later calls, with any context, change nothing.
 */
package app.sticker.cloud;

import core.AppContext;

import android.content.Context;

public class ManagerHolder {

    private final static ManagerHolder INSTANCE = new ManagerHolder();

    private static volatile boolean initialized = false;

    private Context context;
    private StickerPackManager manager;

    public static synchronized void init(Context context) {
        if (initialized) return;
        INSTANCE.context = context;
        INSTANCE.manager = new StickerPackManager();
        initialized = true;
    }

    public static ManagerHolder getInstance() {
        init(AppContext.getContext());
        return INSTANCE;
    }

    private ManagerHolder() {
    }

    public StickerPackManager getManager() {
        return manager;
    }
}
