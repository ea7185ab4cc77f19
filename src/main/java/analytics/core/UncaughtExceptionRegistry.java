/*
 * On the first getInstance call, replaces the JVM-wide default uncaught exception handler with one
 * that fans out to every key of a weak handler map and then to the default handler installed
 * before it. Handlers are held weakly, so a handler that nothing else references can drop out of
 * the map. Each handler runs inside its own catch, so a failing handler neither stops the rest nor
 * escapes the dispatch.
 */
package analytics.core;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Installs a chained default uncaught exception handler that forwards to all registered handlers.
 */
public final class UncaughtExceptionRegistry {
    private static UncaughtExceptionRegistry instance;
    final Map                                handlers;
    final Thread.UncaughtExceptionHandler    previousHandler;

    private UncaughtExceptionRegistry() {
        this.handlers = new WeakHashMap<Thread.UncaughtExceptionHandler, Object>();
        // Captured before the swap, so the chain ends at the earlier handler and not at this
        // class's own handler.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler());
    }

    /**
     * Handle uncaught exceptions, which will forward to all registered handlers
     */
    final class ChainedExceptionHandler
            implements Thread.UncaughtExceptionHandler {

        private ChainedExceptionHandler() {
        }

        @Override // Thread.UncaughtExceptionHandler
        public final void uncaughtException(Thread thread, Throwable throwable) {
            // Execute the non-system handlers first
            for (Thread.UncaughtExceptionHandler handler : (Set<Thread.UncaughtExceptionHandler>) getHandlers()) {
                try {
                    handler.uncaughtException(thread, throwable);
                } catch (Throwable t) {
                    // Scrub
                }
            }
            Thread.UncaughtExceptionHandler systemHandler = previousHandler;
            if (null != systemHandler) {
                try {
                    systemHandler.uncaughtException(thread, throwable);
                } catch (Throwable t) {
                    // Scrub
                }
            }
        }
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance.
     */
    public static synchronized UncaughtExceptionRegistry getInstance() {
        // Synchronization keeps concurrent first calls from installing the chained handler twice.
        if (null == instance) {
            instance = new UncaughtExceptionRegistry();
        }
        return instance;
    }

    final Set getHandlers() {
        synchronized (this.handlers) {
            // Returns the map's live key set view, not a copy.
            return this.handlers.keySet();
        }
    }
}
