package app.clock;

/**
 * Clock that declares its own nano timestamp.
 */
public interface NanoClock extends Clock {
    /**
     * Current nano timestamp
     *
     * @return timestamp.
     */
    @Override
    @com.facebook.common.internal.DoNotStrip
    long nowNanos();
}
