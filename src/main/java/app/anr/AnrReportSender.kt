/*
 * Uploads stored crash reports and then starts AnrMonitor. Only the first call to start does any
 * work. start sets the started flag, sends reports only when automatic app event logging is
 * enabled, then starts the monitor. sendReports loads the report files, keeps the valid ones,
 * sorts them with compareReports, uploads at most five under "anr_reports", and clears reports in
 * the upload callback. Every entry point first checks CrashShieldHandler and passes any Throwable
 * to it instead of throwing.
 */
package app.anr

import com.facebook.FacebookSdk
import com.facebook.internal.U_2
import crash.shield.CrashShieldHandler
import org.json.JSONArray
import org.json.JSONException
import crashreport.CrashReport
import crashreport.CrashUtils
import java.util.concurrent.atomic.AtomicBoolean

object AnrReportSender {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        if (CrashShieldHandler.isObjectReported(AnrReportSender::class.java)) {
            return
        }
        try {
            // The flag is set before any other work, so a later call returns even if this first
            // call threw part way through.
            if (started.getAndSet(true)) {
                return
            }
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendReports()
            }
            AnrMonitor.start()
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, AnrReportSender::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (CrashShieldHandler.isObjectReported(AnrReportSender::class.java)) {
            return
        }
        try {
            if (U_2.b0()) {
                return
            }
            val files = CrashUtils.listReportFiles()
            val reports = files.map { CrashReport.Loader.fromFile(it) }
            // When compareReports returns 0 for a pair, the two keep their loaded order, because
            // sortedWith is stable.
            val validReports = reports.filter { it.isValid() }.sortedWith { o1, o2 -> compareReports(o1, o2) }
            val reportArray = JSONArray()
            // Caps the upload at five: with eight valid reports, only the first five in sort order
            // go into the array.
            for (i in 0 until minOf(validReports.size, 5)) {
                reportArray.put(validReports[i])
            }
            CrashUtils.uploadReports("anr_reports", reportArray) { response ->
                if (CrashShieldHandler.isObjectReported(AnrReportSender::class.java)) {
                    return@uploadReports
                }
                try {
                    // Reports are cleared only when response.b() is null and the JSON from
                    // response.d() has success set to true. A missing success key throws
                    // JSONException, which is ignored, so nothing is cleared.
                    if (response.b() == null) {
                        val jsonObject = response.d()
                        if (jsonObject?.getBoolean("success") == true) {
                            for (report in validReports) {
                                report.clear()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // ignore
                } catch (th: Throwable) {
                    CrashShieldHandler.handleThrowable(th, AnrReportSender::class.java)
                }
            }
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, AnrReportSender::class.java)
        }
    }

    private fun compareReports(o1: CrashReport, o2: CrashReport): Int {
        if (CrashShieldHandler.isObjectReported(AnrReportSender::class.java)) {
            return 0
        }
        return try {
            o1.compareWith(o2)
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, AnrReportSender::class.java)
            0
        }
    }
}
