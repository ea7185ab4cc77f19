// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mbridge.msdk.MBridgeSDK;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDKFactory {
    private static MBridgeSDK sdk;

    private MBridgeSDKFactory() {
    }

    public static synchronized MBridgeSDK getMBridgeSDK() {
        if (sdk == null) {
            sdk = new MBridgeSDK() {
                @Override
                public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
                    Map<String, String> map = new HashMap<>();
                    map.put("appId", appId);
                    map.put("appKey", appKey);
                    return map;
                }

                // Here initialization always succeeds, onInitFail is never called and the context
                // is unused; the real SDK sets up with the given app credentials and can report
                // failure.
                @Override
                public void initAsync(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
                    Log.i("MBridgeSDK", "initAsync appId=" + configuration.get("appId") + " (stand-in SDK)");
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
                    }
                }

                @Override
                public void setConsentStatus(Context context, int status) {
                    Log.i("MBridgeSDK", "consent status " + status);
                }
            };
        }
        return sdk;
    }
}
