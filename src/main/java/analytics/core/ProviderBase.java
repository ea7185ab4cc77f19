package analytics.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named source of events: listeners subscribe, publish hands an event to each of them, and
 * schedule runs work one at a time on the provider's own background thread.
 */
public abstract class ProviderBase {
    protected final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final ExecutorService queue;

    public ProviderBase(final String name) {
        this.name = name;
        this.queue = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public void subscribe(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void publish(final Object event) {
        final List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        schedule(() -> {
            for (Listener l : copy) {
                l.onEvent(event);
            }
        });
    }

    public void schedule(Runnable task) {
        queue.execute(task);
    }
}
