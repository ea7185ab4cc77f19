/*
 * Installs a process-wide uncaught exception handler that saves reports for SDK-related crashes,
 * then passes every exception on to the handler that was installed before it. enable installs the
 * handler at most once. When automatic event logging is on, enable first uploads up to five stored
 * crash reports. If the server answers with success, the response callback clears the valid
 * reports.
 */
package crash

import android.util.Log
import com.facebook.GraphResponse
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import org.json.JSONArray
import org.json.JSONException
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility

class CrashHandler private constructor(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    companion object {

        /**
         * Caps the reports sent per upload: with seven valid reports stored, only the first five
         * after sorting are sent.
         */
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
            // The upload runs on every call, including calls that return early below.
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                // Automatically upload the Crash report if there is one
                uploadCrashReports()
            }

            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }

            // Keeps the earlier handler so uncaughtException can pass crashes on and the app's
            // existing crash behaviour is preserved.
            val previousUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? =
                Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashHandler(previousUncaughtExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        private fun uploadCrashReports() {
            if (Utility.isDataProcessingRestricted) {
                return
            }

            val validReports: List<InstrumentData> =
                InstrumentUtility.listExceptionReportFiles()
                    .map { InstrumentData.Builder.load(it) }
                    .filterTo(ArrayList<InstrumentData>()) { it.isValid }.sortedWith { a, b -> a.compareTo(b) }

            val reportsToSend = JSONArray()
            var i = 0
            while (i < minOf(validReports.size, MAX_CRASH_REPORTS_LENGTH)) {
                reportsToSend.put(validReports[i])
                i++
            }

            InstrumentUtility.sendReports(
                "crash_reports",
                reportsToSend,
            ) { response -> onUploadResponse(validReports, response) }
        }

        private fun onUploadResponse(
            validReports: List<InstrumentData>,
            response: GraphResponse,
        ) {
            try {
                val error = response.error
                if (error == null) {
                    val jsonResponse = response.jsonObject
                    // getBoolean throws JSONException when the field is missing or not a boolean,
                    // and the catch below then leaves every report uncleared.
                    if (jsonResponse?.getBoolean("success") == true) {
                        for (report in validReports) {
                            report.clear()
                        }
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (InstrumentUtility.isSDKRelatedException(e)) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport).save()
        }

        // Runs for every exception, whether SDK-related or not; with no earlier handler, the
        // exception goes no further here.
        defaultHandler?.uncaughtException(t, e)
    }
}
