package tools;

/** Measures elapsed time from start() on the monotonic clock (GameActivity times a game session with it). */
public class Stopwatch {
    private long startNanos;

    public void start() {
        startNanos = System.nanoTime();
    }

    public long elapsedNanos() {
        return System.nanoTime() - startNanos;
    }
}
