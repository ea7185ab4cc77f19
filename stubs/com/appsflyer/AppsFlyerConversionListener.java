// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no registry serves. Nothing leaves
// the device: calls go to android.util.Log, and an install counts as organic.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String message);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String message);
}
