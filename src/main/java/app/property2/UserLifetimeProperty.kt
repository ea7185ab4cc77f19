/*
 * Resolves how many whole local calendar days have passed since PropertyManager's first recorded
 * runtime. A main-looper Handler re-resolves the value just after each local midnight. The
 * initializer schedules the first tick, and each tick calls refresh() and then schedules the next
 * one, so the chain continues for the life of the process.
 */
package app.property2

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils
import app.property.PropertyBase
import app.property.PropertyManager
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object UserLifetimeProperty : PropertyBase<Long>("property_user_lifetime") {

    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        handleTick(it)
    })

    private fun startOfDay(dateMillis: Long): Long {
        val timeZone = TimeZone.getDefault()
        // This uses only the raw offset and ignores daylight saving. For a +3h zone at 01:00 UTC,
        // (1h+3h) mod 24h is 4h, which gives 21:00 UTC, the local midnight.
        return dateMillis - (dateMillis + timeZone.rawOffset) % DateUtils.DAY_IN_MILLIS
    }

    private fun handleTick(msg: Message): Boolean {
        refresh()
        scheduleNextTick()
        return true
    }

    // Fires shortly after the next local midnight.
    private fun scheduleNextTick() {
        val next = startOfDay(System.currentTimeMillis()) + TimeUnit.DAYS.toMillis(1) + 100 - System.currentTimeMillis()
        handler.sendEmptyMessageDelayed(1, next)
    }

    init {
        scheduleNextTick()
    }

    override fun resolve(): Long? {
        val start = startOfDay(PropertyManager.getFirstRuntime())
        // Both ends are snapped to midnight, so a first run yesterday at 23:00 and now 00:05 gives
        // 1.
        return (startOfDay(System.currentTimeMillis()) - start) / DateUtils.DAY_IN_MILLIS
    }
}
