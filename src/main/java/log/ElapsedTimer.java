package log;

import android.os.SystemClock;

/**
 * Measures elapsed time in nanoseconds: elapsed() since start(), lap() since the previous lap
 * (or start) and starts a new lap.
 */
public class ElapsedTimer {

    private long startNanos;
    private long lapNanos;

    public ElapsedTimer() {
        start();
    }

    public void start() {
        startNanos = SystemClock.elapsedRealtimeNanos();
        lapNanos = startNanos;
    }

    public void reset() {
        start();
    }

    public long elapsed() {
        return SystemClock.elapsedRealtimeNanos() - startNanos;
    }

    public long elapsedNanos() {
        return elapsed();
    }

    public long getElapsedNanos() {
        return elapsed();
    }

    public long lap() {
        long now = SystemClock.elapsedRealtimeNanos();
        long duration = now - lapNanos;
        lapNanos = now;
        return duration;
    }
}
