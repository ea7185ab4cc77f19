package crash

import android.util.Log
import com.facebook.E_2
import com.facebook.FacebookSdk
import com.facebook.internal.U_2
import org.json.JSONArray
import org.json.JSONException
import instrument.CrashLogger
import instrument.CrashReport
import instrument.CrashUtils

/**
 * Forwards every exception to the handler that was installed before this one, so the earlier
 * handling still runs after the report is written.
 */
class CrashHandler private constructor(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    companion object {

        private const val MAX_CRASH_REPORTS_LENGTH = 5

        private val TAG = CrashHandler::class.java.canonicalName

        private var instance: CrashHandler? = null
            set(instance) {
                field = instance
            }
            get() = field

        /**
         * Enables Crash Reporting for unhandled exceptions.
         */
        @Synchronized
        fun enable() {
            // This runs before the instance check, so stored reports are uploaded on every
            // enable() call, even when the handler is already installed.
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                // Automatically upload the Crash report if there is one
                uploadCrashReports()
            }

            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }

            // The previous handler must be read before setDefaultUncaughtExceptionHandler, or the
            // instance would chain to itself.
            val previousUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? =
                Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashHandler(previousUncaughtExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        private fun uploadCrashReports() {
            if (U_2.b0()) {
                return
            }

            val validReports: List<CrashReport> =
                CrashUtils.p()
                    .map { CrashReport.Builder.d(it) }
                    .filterTo(ArrayList<CrashReport>()) { it.f() }.sortedWith { a, b -> a.b(b) }

            val reportsToSend = JSONArray()
            var i = 0
            // At most MAX_CRASH_REPORTS_LENGTH reports go in one upload. For example, 8 valid
            // reports send the first 5 in sorted order.
            while (i < minOf(validReports.size, MAX_CRASH_REPORTS_LENGTH)) {
                reportsToSend.put(validReports[i])
                i++
            }

            // The callback gets the whole validReports list, not only the part that was put into
            // reportsToSend.
            CrashUtils.s(
                "crash_reports",
                reportsToSend,
            ) { response -> onUploadResponse(validReports, response) }
        }

        private fun onUploadResponse(
            validReports: List<CrashReport>,
            response: E_2,
        ) {
            try {
                val error = response.b()
                // a() runs only when b() is null and the JSON has success set to true. It then
                // runs for every report in validReports.
                if (error == null) {
                    val jsonResponse = response.d()
                    if (jsonResponse?.getBoolean("success") == true) {
                        for (report in validReports) {
                            report.a()
                        }
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (CrashUtils.j(e)) {
            CrashLogger.c(e)
            CrashReport.Builder.b(e, CrashReport.CrashReportType.CrashReport).g()
        }

        // This is called whether or not j(e) matched. If there was no previous handler, nothing
        // follows the report.
        defaultHandler?.uncaughtException(t, e)
    }
}
