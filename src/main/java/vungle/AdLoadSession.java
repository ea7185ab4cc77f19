package vungle;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.vungle.VungleAdLoader;
import ads.model.AdWrapper;

/**
 * The wrapper of one Vungle load. It completes once: the first of load success, load failure or
 * timeout wins.
 */
public class AdLoadSession extends AdWrapper {
    private final AtomicBoolean completed = new AtomicBoolean(false);
    private VungleAdLoader.AdLoadCallback callback;

    public boolean tryComplete() {
        return completed.compareAndSet(false, true);
    }

    public void setCallback(VungleAdLoader.AdLoadCallback callback) {
        this.callback = callback;
    }
}
