package app.sticker2;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Runs an action once, the given delay (read at each scheduling) after trigger(). cancel() drops a pending run; pause()
 * holds it and start() puts it back.
 */
public final class DebouncedTrigger {
    private final Runnable action;
    private final Supplier<Long> delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable run = this::fire;
    private boolean pending;
    private boolean paused;

    public DebouncedTrigger(Runnable action, Supplier<Long> delayMs) {
        this.action = action;
        this.delayMs = delayMs;
    }

    public void trigger() {
        pending = true;
        if (!paused) {
            schedule();
        }
    }

    public void cancel() {
        pending = false;
        handler.removeCallbacks(run);
    }

    public void reset() {
        cancel();
        paused = false;
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(run);
    }

    /** Returns true when the caller's own state stands: tags still open (not idle) or a held run put back. */
    public boolean start(boolean idle) {
        paused = false;
        if (!idle) {
            return true;
        }
        if (pending) {
            schedule();
            return true;
        }
        return false;
    }

    private void schedule() {
        handler.removeCallbacks(run);
        handler.postDelayed(run, Math.max(0L, delayMs.get()));
    }

    private void fire() {
        pending = false;
        action.run();
    }
}
