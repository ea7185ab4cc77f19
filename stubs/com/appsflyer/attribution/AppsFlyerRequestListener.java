// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no registry serves. Nothing leaves
// the device: calls go to android.util.Log, and an install counts as organic.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
