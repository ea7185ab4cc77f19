/*
 * Listens for one custom broadcast action and, on receipt, asks the config layer to upload its
 * remote config snapshot. Registration happens at runtime through register, which the test-mode
 * check calls after it succeeds.
 */
package superman

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils

class SuperManReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions or a null intent are ignored, and the upload itself still runs only in
        // test mode.
        if (TextUtils.equals(intent?.action, ACTION_SUPER_MAN)) {
            RemoteConfigBridge.uploadConfig()
        }
    }

    companion object {
        private const val ACTION_SUPER_MAN = "com.bratelio.sticker.superman"

        /**
         * Each call registers a new receiver instance.
         */
        fun register(context: Context?) {
            // From Android 14 a runtime receiver must declare whether it is exported;
            // RECEIVER_EXPORTED lets other apps send this action. Failures are swallowed there but
            // propagate on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Build version is 34 or higher
                try {
                    context?.registerReceiver(
                        SuperManReceiver(),
                        IntentFilter(ACTION_SUPER_MAN),
                        Context.RECEIVER_EXPORTED
                    )
                } catch (e: Exception) {
                    // Registration failures are ignored on Android 14 and above
                }
            } else {
                // Build version is lower than 34
                context?.registerReceiver(
                    SuperManReceiver(),
                    IntentFilter(ACTION_SUPER_MAN)
                )
            }
        }

    }

}
