/*
 * Gets the install referrer once and caches the raw string in preferences, so later requests
 * answer from the cache without binding to the referrer service. On the first successful fetch the
 * referrer is stored, then split into key/value pairs and logged as an analytics event, and only
 * then handed to the callback. The callback runs on the cached path or after a successful fetch; a
 * setup error or RemoteException means it is not called.
 */
package app.sticker2;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.storage.PreferenceStore;
import app.analytics2.Analytics;
import log.Logger2;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class InstallReferrerHelper {
    public interface ReferrerCallback {
        void onSuccess(String referrer);
    }

    public static void requestInstallReferrer(Context context, ReferrerCallback callback) {
        // Only null counts as "not cached"; a stored empty string is returned as is and no
        // connection is made.
        String referrer = PreferenceStore.getInstance().getString("install_referrer", null);
        if (referrer != null) {
            if (callback != null) callback.onSuccess(referrer);
            return;
        }
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    Logger2.debug("InstallReferrerHelper","onReferrerClientSuccess");
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        // Saving happens before the callback, so the callback can already find the
                        // value in preferences.
                        onReferrerDetails(details);
                        if (callback != null) callback.onSuccess(details.getInstallReferrer());
                    } catch (RemoteException e) {
                        Logger2.logException("InstallReferrerHelper",e);
                    }
                    // Reached only on the OK path; on a setup error the connection is not ended
                    // here.
                    client.endConnection();
                } else {
                    Logger2.warn("InstallReferrerHelper","onReferrerClientError. error: " + responseCode);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Logger2.warn("InstallReferrerHelper","onInstallReferrerServiceDisconnected()");
            }
        });
    }

    static void onReferrerDetails(ReferrerDetails details) {
        saveReferrer(details);
    }

    private static void saveReferrer(ReferrerDetails details) {
        String referrerUrl = details.getInstallReferrer();
        Logger2.debug("InstallReferrerHelper","referrerUrl: " + referrerUrl);
        // 保存下来
        PreferenceStore.getInstance().put("install_referrer",referrerUrl);
        // 解析参数
        if (!TextUtils.isEmpty(referrerUrl)) {
            //保存到 Analytics
            Analytics.logEventWithParams("Base_Referrer",parseReferrerParams(referrerUrl));
        }
    }

    /**
     * URL-decodes the whole string first, then splits on "&" and "=", keeping insertion order.
     * Example: "utm_source%3Dads%26utm_medium%3Dcpc" decodes to "utm_source=ads&utm_medium=cpc"
     * and gives {utm_source=ads, utm_medium=cpc}. A repeated key keeps its last value, and "a=b=c"
     * stores a=b.
     */
    public static HashMap parseReferrerParams(String referrerUrl){
        HashMap params = new LinkedHashMap();
        try {
            String[] pairs = URLDecoder.decode(referrerUrl, "UTF-8").split("&");

            for (String temp : pairs) {
                String[] arr = temp.split("=");
                // A piece with no "=" (such as "flag" or "key=") yields a one-element array and
                // throws here; the catch ends parsing, and the pairs read so far are returned.
                params.put(arr[0], arr[1]);
            }
        } catch (Exception e) {
            //ignore
        }
        return params;
    }
}
