// Stand-in for ML Kit vision-common's internal image-creation logger (published name in
// com.google.mlkit:vision-common, not served here). ML Kit reports input image sizes to its own
// telemetry; this stand-in only writes them to the debug log.
package com.google.android.gms.internal.mlkit_vision_common;

import android.util.Log;

public final class zzmu {
    private zzmu() {
    }

    public static void zza(zzms logger, int format, int event, long timestamp, int height, int width, int bytes, int rotation) {
        Log.d("MlKit", logger.component + " input image " + width + "x" + height + " format " + format + " rotation " + rotation);
    }
}
