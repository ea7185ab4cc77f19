// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        Log.i("PAGSdk", "init appId=" + config.appId + " (stand-in SDK)");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }
}
