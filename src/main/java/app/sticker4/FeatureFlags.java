/*
 * Reads feature switches from the remote configuration loader and checks live network
 * connectivity. Each switch is computed on first use and cached for as long as the class stays
 * loaded.
 */
package app.sticker4;

import app.config2.RemoteConfigLoader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class FeatureFlags {
    private static final Lazy remoteFlag = LazyKt.lazy(() -> computeRemoteFlag());
    private static final Lazy localFlag = LazyKt.lazy(() -> computeLocalFlag());

    private static final boolean computeRemoteFlag() {
        return RemoteConfigLoader.getInstance().isCollectionInBigImageSp();
    }

    private static final boolean computeLocalFlag() {
        return RemoteConfigLoader.getInstance().isCollectionInBigImageSd();
    }

    public static final boolean isFeatureEnabled() {
        // The first call triggers computeLocalFlag; later calls return the cached Boolean even if
        // the remote configuration changes.
        return ((Boolean) localFlag.getValue()).booleanValue();
    }

    /**
     * Uploads need a connected network; without one they are reported as "no network".
     */
    public static boolean isUploadEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
