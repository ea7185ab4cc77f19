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
    @j5.d_2
    default long now() {
        // Truncates toward zero: 1,999,999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(nowNanos());
    }

    @j5.d_2
    long nowNanos();
}
