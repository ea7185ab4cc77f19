package app.pack.common;

import android.os.SystemClock;

/**
 * Measures how long a tab host stays on screen: resume() starts the clock, pause() stops it and
 * adds the span, getElapsedTime() gives the total so far in ms, reset() starts again from zero.
 * The source is the page id the host was opened with.
 */
public class PackTracker {

    private long total;
    private long resumedAt = -1;
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void resume() {
        if (resumedAt < 0) resumedAt = SystemClock.elapsedRealtime();
    }

    public void pause() {
        if (resumedAt >= 0) {
            total += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public long getElapsedTime() {
        return resumedAt >= 0 ? total + SystemClock.elapsedRealtime() - resumedAt : total;
    }

    public void reset() {
        total = 0;
        resumedAt = resumedAt >= 0 ? SystemClock.elapsedRealtime() : -1;
    }
}
