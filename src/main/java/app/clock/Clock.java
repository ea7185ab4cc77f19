package app.clock;

import java.util.concurrent.TimeUnit;

/**
 * Source of the current time.
 */
public interface Clock {
    /**
     * Current timestamp
     *
     * @return timestamp in milliseconds.
     */
    @com.facebook.common.internal.DoNotStrip
    default long now() {
        // Truncates toward zero: 1,999,999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(nowNanos());
    }

    @com.facebook.common.internal.DoNotStrip
    long nowNanos();
}
