/*
 * Records objects whose code threw a handled error and, once enable() has been called, reports
 * that error; before that handleThrowable returns at once. Reported objects sit in a set backed by
 * a WeakHashMap, so isObjectReported can be checked later without keeping those objects alive.
 */
package crash.shield

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashShieldHandler {
    private val reportedObjects: MutableSet<Any> =
        Collections.newSetFromMap(WeakHashMap())
    private var enabled = false

    @JvmStatic
    fun enable() {
        enabled = true
    }

    // Always off, so handled errors are never rethrown on the main thread.
    @JvmStatic
    val isEnabled: Boolean
        get() = false

    @JvmStatic
    fun isObjectReported(o: Any): Boolean {
        return reportedObjects.contains(o)
    }

    @JvmStatic
    fun handleThrowable(t: Throwable?, o: Any) {
        if (!enabled) {
            return
        }
        reportedObjects.add(o)
        // The ExceptionAnalyzer pass and the saved CrashShield record happen only when automatic
        // app event logging is on.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(t)
            InstrumentData.Builder.build(t, InstrumentData.Type.CrashShield).save()
        }
        rethrowOnMainThread(t)
    }

    @JvmStatic
    fun rethrowOnMainThread(t: Throwable?) {
        if (isEnabled) {
            // launch from main thread
            Handler(Looper.getMainLooper()).post {
                throw RuntimeException(t)
            }
        }
    }
}
