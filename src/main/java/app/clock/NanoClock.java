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
    @j5.d_2
    long nowNanos();
}
