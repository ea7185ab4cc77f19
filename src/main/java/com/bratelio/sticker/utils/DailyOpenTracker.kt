/*
 * Remembers, per name, the last day something was opened, as an integer built from yyyyMMdd digits
 * in preferences. isNewDay compares that value with today, and markOpened overwrites it. Instances
 * with the same name read and write the same key.
 */
package com.bratelio.sticker.utils

import app.storage.PreferenceStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 每日打开追踪工具类
 * 按名称记录最近一次打开的日期
 *
 * 使用场景：
 *   if (DailyOpenTracker.create("coldOpen").isNewDay()) {
 *       DailyOpenTracker.create("coldOpen").markOpened()
 *   }
 */
class DailyOpenTracker private constructor(private val name: String) {

    /**
     * 如果今天尚未记录过打开，返回 true。
     */
    fun isNewDay(): Boolean {
        val lastDay = PreferenceStore.getInstance().getInt(recordKey(), 0)
        // yyyyMMdd digits grow with the calendar, so any later day is numerically larger. The
        // default of 0 makes the first check return true.
        return todayDate() > lastDay
    }

    /**
     * 记录今天已打开。
     */
    fun markOpened() {
        PreferenceStore.getInstance().put(recordKey(), todayDate())
    }

    private fun todayDate(): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        return try {
            dateFormat.format(calendar.time).toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 返回此打开跟踪器的存储键。
     */
    private fun recordKey() = "DailyOpenRecord:$name"

    companion object {
        /**
         * Locale.US keeps the formatted digits ASCII, so toInt can parse them.
         */
        private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

        /**
         * 创建新的 DailyOpenTracker
         * 相同 name 的实例共享同一存储 key，因此会共享同一个每日首次打开状态
         */
        @JvmStatic
        fun create(name: String): DailyOpenTracker {
            return DailyOpenTracker(name)
        }
    }
}
