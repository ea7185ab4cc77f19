/*
 * Shortens numeric strings of 1000 or more to one decimal plus K, for example "1500" becomes
 * "1.5K", while smaller or unparsable input is returned unchanged.
 */
package com.bratelio.sticker.utils

import log.Logger2

object NumberFormatter {

    fun formatToK(numStr: String): String {
        try {
            val num = numStr.toDouble()

            return if (num >= 1_000) { // 达到 1000 时转换为 K
                val formatted = num / 1_000
                "${String.format("%.1f", formatted)}K" // 保留一位小数
            } else {
                numStr
            }
        } catch (e: Exception) {
            Logger2.exception("NumToK", e)
            return numStr
        }
    }
}
