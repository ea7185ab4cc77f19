/*
 * Count bounds: 3 minimum, 10 maximum, default equal to minimum.
 */
package app.config2;

public abstract class DefaultLimits {

    public static final Long MAX_COUNT = 10L;
    public static final Long MIN_COUNT = 3L;
    public static final Long DEFAULT_COUNT = MIN_COUNT;
}
