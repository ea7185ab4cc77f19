/*
 * Decides when an ad may be shown for a keyed action. It counts how often the action happens and
 * remembers the count at which the last ad was shown. Three keys are predefined, and each reads
 * its start count and gap from AdConfig2 on every check, so config changes take effect on the next
 * call. Callers ask shouldShowAd, which can also count the action, and call markShown once an ad
 * is actually shown. clearCounts resets every key.
 */
package app.sticker2

import app.ads2.AdConfig2
import log.Logger2

class AdShowLimit(
    private val key: String,
    private val minCountGetter: () -> Int,
    private val intervalCountGetter: () -> Int
) {
    companion object {
        /**
         * Both maps are shared by all instances and keyed by the instance key; every read and
         * write of either map happens while holding the lock on countMap.
         */
        private val countMap = LinkedHashMap<String, Int>()
        private val lastShownMap = LinkedHashMap<String, Int>()

        @JvmStatic
        val STICKER_DOWNLOAD = AdShowLimit(
            "STICKER_DOWNLOAD_I",
            minCountGetter = { getStickerDownloadMinCount() },
            intervalCountGetter = { getStickerDownloadIntervalCount() }
        )

        val PACK_DOWNLOAD = AdShowLimit(
            "PACK_DOWNLOAD_I",
            minCountGetter = { getPackDownloadMinCount() },
            intervalCountGetter = { getPackDownloadIntervalCount() }
        )

        val STICKER_PREVIEW_ADD = AdShowLimit(
            "STICKER_PREVIEW_ADD_I",
            minCountGetter = { getStickerPreviewMinCount() },
            intervalCountGetter = { getStickerPreviewIntervalCount() }
        )

        private fun getPackDownloadMinCount(): Int = AdConfig2.getPdAdShowBegin()

        private fun getPackDownloadIntervalCount(): Int = AdConfig2.getPdAdShowInterval()

        private fun getStickerDownloadMinCount(): Int = AdConfig2.getSdAdShowBegin()

        private fun getStickerDownloadIntervalCount(): Int = AdConfig2.getSdAdShowInterval()

        private fun getStickerPreviewMinCount(): Int = AdConfig2.getPacAdShowBegin()

        private fun getStickerPreviewIntervalCount(): Int = AdConfig2.getPacAdShowInterval()

        fun clearCounts() {
            synchronized(countMap) {
                countMap.clear()
                lastShownMap.clear()
            }
        }
    }

    fun increaseCount() {
        synchronized(countMap) {
            if (countMap.containsKey(key)) {
                countMap[key] = countMap[key]!! + 1
            } else {
                countMap[key] = 1
            }
            Logger2.log("Main.Count.Helper", "getCount: $key ${countMap[key]!! - 1} -> ${countMap[key]}")
        }
    }

    fun shouldShowAd(execute: Boolean): Boolean {
        synchronized(countMap) {
            val minCount = minCountGetter()
            val intervalCount = intervalCountGetter()
            val nowCount = getCount()
            // -1 means no ad has been marked shown for this key since the last clear.
            val adCount = lastShownMap[key] ?: -1

            Logger2.log("Main.Count.Helper", "chkCount: $key -> nowCount: $nowCount, minCount: $minCount, adIndex:$adCount, interval: $intervalCount")
            if (execute) {
                // nowCount was read before this increment, so the decision uses the count before
                // the current action; re-entering the countMap lock here is allowed because
                // monitors are reentrant.
                increaseCount()
            }
            // With min 3, interval 5 and no ad yet, count 3 is the first true; once markShown
            // records 4, counts 5 to 8 give false and 9 gives true.
            val result = nowCount >= minCount && (adCount == -1 || nowCount - adCount >= intervalCount)
            Logger2.log("Main.Count.Helper", "chkCount: $key -> $result")
            return result
        }
    }

    fun getCount(): Int {
        synchronized(countMap) {
            Logger2.log("Main.Count.Helper", "getCount: $key -> ${countMap[key] ?: 0}")
            return countMap[key] ?: 0
        }
    }

    fun markShown() {
        synchronized(countMap) {
            Logger2.log("Main.Count.Helper", "markShowAd: $key -> adCount: ${getCount()}")
            lastShownMap[key] = getCount()
        }
    }
}
