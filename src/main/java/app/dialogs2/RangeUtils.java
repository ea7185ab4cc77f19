/*
 * Flag-gated int helpers: remainingOrZero gives count minus processed, floored at 0 (10 and 12
 * give 0), and maxIfEnabled takes the larger value only when enabled.
 */
package app.dialogs2;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
	public static final RangeUtils instance = new RangeUtils();

	private RangeUtils() {
	}

	public final int remainingOrZero(boolean includeRemaining, int count, int processed) {
		return includeRemaining ? RangesKt.coerceAtLeast(count - processed, 0) : 0;
	}

	public final int maxIfEnabled(boolean enabled, int a, int b) {
		return enabled ? Math.max(a, b) : a;
	}
}
