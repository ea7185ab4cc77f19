/*
 * Reads remote config values once each, through lazy properties, and turns them into an order for
 * two suggestion types, a display duration and a few small integer settings. The properties depend
 * on one another: typeOrder reads mode and maxCount, durationMillis reads mode and limitLevel, and
 * limitLevel reads mode. So the first access of any one of them may trigger loading of the others.
 * Out-of-range or unexpected remote values fall back to defaultOrder or to fixed numbers.
 */
package app.config2

object FeatureConfig {
    private val defaultOrder = listOf(SuggestType.TOP_WORDS, SuggestType.YOU_MAY_LIKE)

    val typeOrder: List<SuggestType> by lazy { computeTypeOrder() }
    val maxCount: Int by lazy { loadMaxCount() }

    val isEnabled: Boolean by lazy { loadEnabled() }
    val durationMillis: Long by lazy { loadDurationMillis() }
    val limitLevel: Int by lazy { loadLimitLevel() }
    val mode: Int by lazy { loadMode() }

    /**
     * True only for a two-element array holding 1 and 2 in either order, such as [2, 1]; [1, 1] or
     * [1, 2, 3] fail.
     */
    private fun isPairOneTwo(arr: LongArray?): Boolean =
        arr != null && arr.size == 2 && arr.toSet() == setOf(1L, 2L)

    private fun computeTypeOrder(): List<SuggestType> {
        val isYouMayLike = mode == 2
        val isTopWord = maxCount == 2
        // The position array is fetched only when at least one of the two suggestion types is
        // switched on.
        val arr = if (isYouMayLike || isTopWord) {
            RemoteConfigLoader.getInstance().getSearchSecondaryPosition()
        } else null
        val pairOneTwo = isPairOneTwo(arr)

        return when {
            isYouMayLike && isTopWord -> orderByScore(arr, pairOneTwo)
            // Example: mode 2, maxCount 0 and arr [2, 1] give pos 1, so YOU_MAY_LIKE comes first.
            isYouMayLike -> orderFor(SuggestType.YOU_MAY_LIKE, arr?.getOrNull(1), pairOneTwo)
            isTopWord -> orderFor(SuggestType.TOP_WORDS, arr?.getOrNull(0), pairOneTwo)
            else -> defaultOrder
        }
    }

    private fun orderFor(
        anchor: SuggestType,
        pos: Long?,
        pairOneTwo: Boolean
    ): List<SuggestType> {
        val other = if (anchor == SuggestType.YOU_MAY_LIKE) SuggestType.TOP_WORDS
                    else SuggestType.YOU_MAY_LIKE
        if (!pairOneTwo) return defaultOrder
        return when (pos) {
            1L -> listOf(anchor, other)
            2L -> listOf(other, anchor)
            else -> defaultOrder
        }
    }

    private fun orderByScore(arr: LongArray?, pairOneTwo: Boolean): List<SuggestType> {
        if (!pairOneTwo || arr == null) return defaultOrder
        // Ascending positions such as [1, 2] keep TOP_WORDS first, while [2, 1] reverses the order
        // so YOU_MAY_LIKE comes first.
        return if (arr[0] < arr[1]) defaultOrder else defaultOrder.reversed()
    }

    /**
     * Only 0, 1 or 2 pass through; a value such as 7 or -1 becomes the default.
     */
    private fun toIntOr(raw: Long, default: Int): Int = if (raw in 0L..2L) raw.toInt() else default
    private fun loadMaxCount(): Int = toIntOr(RemoteConfigLoader.getInstance().getTopWordStyle(), 0)
    private fun loadEnabled(): Boolean = RemoteConfigLoader.getInstance().getSearchResultTabStyle() != 0L
    private fun loadDurationMillis(): Long {
        if (mode == 1) return 5_000L
        val base = if (limitLevel == 2) 5L else 3L
        val sec = if (mode == 2) RemoteConfigLoader.getInstance().getYouMayLikeIntervalSec()
            else null
        // The upper bound keeps the millisecond product below Int.MAX_VALUE. A zero or negative
        // interval falls back to base, for example 5 s when limitLevel is 2.
        val effective = sec?.takeIf { it in 1L until 2147484L } ?: base
        return effective * 1000L
    }
    private fun loadLimitLevel(): Int = if (mode == 2 && RemoteConfigLoader.getInstance().getYouMayLikeRowCount() == 2L) 2 else 1
    private fun loadMode(): Int = toIntOr(RemoteConfigLoader.getInstance().getSearchYouMayLikeStyle(), 0)
}
