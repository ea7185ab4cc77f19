/*
 * Turns on in-app purchase logging once it has been requested. initialize sets the flag and calls
 * startLogging. startLogging chooses between CollectionApi.initialize and LogFlusher.flush, based
 * on the Billing Library version in the app's meta-data and a FeatureManager flag. Each method
 * returns early when CrashShieldHandler.isObjectReported is true, and passes any Throwable to
 * CrashShieldHandler instead of letting it propagate.
 */
package iap.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import crash.shield.CrashShieldHandler
import java.util.concurrent.atomic.AtomicBoolean

object IapLoggingInitializer {
    // set once IAP logging has been requested
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun initialize() {
        if (CrashShieldHandler.isObjectReported(IapLoggingInitializer::class.java)) {
            return
        }
        try {
            initialized.set(true)
            startLogging()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, IapLoggingInitializer::class.java)
        }
    }

    /**
     * Does nothing unless initialize has set the flag first, so calling it on its own has no
     * effect.
     */
    @JvmStatic
    fun startLogging() {
        if (CrashShieldHandler.isObjectReported(IapLoggingInitializer::class.java)) return
        try {
            if (initialized.get()) {
                if (isBillingVersionSupported() &&
                    FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)
                ) {
                    CollectionApi.initialize(FacebookSdk.getApplicationContext())
                } else {
                    LogFlusher.flush()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, IapLoggingInitializer::class.java)
        }
    }

    // check if Billing Library is supported or not
    // if the Version is <2 return false
    private fun isBillingVersionSupported(): Boolean {
        if (CrashShieldHandler.isObjectReported(this)) return false
        try {
            val context: Context = FacebookSdk.getApplicationContext()
            val applicationInfo: ApplicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                )
            val billingVersion =
                applicationInfo.metaData.getString(
                    "com.google.android.play.billingclient.version",
                ) ?: return false
            // Only the major part counts: "2.0.3" gives 2 and passes, "1.9" gives 1 and fails; a
            // non-numeric major throws NumberFormatException, which the Exception branch turns
            // into false.
            return billingVersion.split(".", limit = 3)[0].toInt() >= 2
        } catch (e: Exception) {
            // Also covers a package that cannot be found and a missing meta-data bundle, both of
            // which end here as false.
            return false
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            return false
        }
    }
}
