/*
 * Holds a set of event names loaded once by initialize and answers whether a given name is in it.
 * isAllowedEvent returns false until initialize has loaded a non-empty set. Each method first
 * returns early when CrashGuard.isObjectReported is true, and passes any Throwable to
 * CrashGuard.handleThrowable instead of throwing it.
 */
package analytics.events

import com.facebook.FacebookSdk
import com.facebook.internal.A_2
import com.facebook.internal.U_2
import crashguard.CrashGuard

internal object EventFilter {
  private var enabled = false
  private var eventNames: MutableSet<String> = HashSet()
  @JvmStatic
  fun initialize() {
    if (CrashGuard.isObjectReported(EventFilter::class.java)) {
      return
    }
    try {
      fetchEventNames()
      // An empty set leaves enabled false, so isAllowedEvent then rejects every name.
      if (
        eventNames.isNotEmpty()) {
        enabled = true
      }
    } catch (t: Throwable) {
      CrashGuard.handleThrowable(t, EventFilter::class.java)
    }
  }
  private fun fetchEventNames() {
    if (CrashGuard.isObjectReported(this)) {
      return
    }
    try {
      val settings = A_2.q(FacebookSdk.getApplicationId(), false)
      if (settings != null) {
        val set = U_2.m(settings.b())
        // A null result keeps the previous eventNames.
        if (set != null) {
          eventNames = set
        }
      }
    } catch (t: Throwable) {
      CrashGuard.handleThrowable(t, this)
    }
  }

  @JvmStatic
  fun isAllowedEvent(eventName: String): Boolean {
    if (CrashGuard.isObjectReported(EventFilter::class.java)) {
      return false
    }
    return try {
      if (!enabled) {
        false
      } else eventNames.contains(eventName)
    } catch (t: Throwable) {
      CrashGuard.handleThrowable(t, EventFilter::class.java)
      false
    }
  }
}
