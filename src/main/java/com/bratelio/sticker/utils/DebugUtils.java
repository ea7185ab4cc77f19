/*
 * Collects debug switches for the app. Setters write flags, a rate, a version code and an API host
 * into PreferenceStore under fixed keys, and getters read them back with defaults. setupDebugTap
 * wires a hidden tap gesture on a view, and both tap handlers share one static counter. The token
 * and advertising-ID helpers only act when test or debug mode is on; the Firebase ones finish
 * asynchronously after the method returns.
 */
package com.bratelio.sticker.utils;

import superman.SuperManConfig;
import core.AppContext;
import app.config2.RemoteConfigLoader;
import app.storage.PreferenceStore;
import log.Logger;
import com.calrolin.common.utils.ThreadUtils;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bratelio.sticker.base.SuperManActivity;

public abstract class DebugUtils {
    /**
     * Static, so the count is shared by both tap handlers and by every view they are bound to.
     */
    private static short tapCount = 0;

    public static void setupDebugTap(FragmentActivity activity, View view) {
        // In test mode taps can open the SuperMan screen; otherwise they are only counted.
        if (!SuperManConfig.INSTANCE.isTestMode()) {
            bindTapCounter(activity, view);
        }

        else {
            bindTapToLaunch(activity, view);
        }

    }

    public static void setDefaultDataMode(boolean val) {
        PreferenceStore.getInstance().put("default_data_mode", val);
    }

    public static void setForceLittleBoy(boolean force) {
        PreferenceStore.getInstance().put("force_little_boy", force);
    }

    public static void setForceLittleBoyRate(float rate) {
        // Clamps to [0, 1]: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        rate = Math.max(Math.min(rate, (float) 1), (float) 0);
        PreferenceStore.getInstance().put("force_little_boy_rate", rate);
    }

    public static void setDebugMode(boolean debug) {
        PreferenceStore.getInstance().put("debug_mode", debug);
    }

    public static void setSuperVersionCode(long code) {
        PreferenceStore.getInstance().put("super_version_code", code);
    }

    public static void setWaEnabled(boolean enable) {
        PreferenceStore.getInstance().put("wa_enable", enable);
    }

    // Counts taps; the counter resets 2 seconds after the last tap.
    public static void bindTapCounter(FragmentActivity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapCount > 5) {
                    tapCount = 0;
                }

                ++tapCount;
                // Each tap posts its own reset and none is cancelled, so a run of taps must fit
                // within two seconds of its first tap.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.tapCount = 0;
                    }
                }, 2000L);
            }
        });
    }

    // Opens the SuperMan screen once more than five quick taps are counted.
    public static void bindTapToLaunch(final FragmentActivity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before the increment: taps one to six raise the count to 6, the
                // seventh sees 6 > 5 and launches, then the count restarts at 1.
                if (tapCount > 5) {
                    tapCount = 0;
                    activity.startActivity(new Intent(activity, SuperManActivity.class));
                }

                ++tapCount;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.tapCount = 0;
                    }
                }, 2000L);
            }
        });
    }

    public static float getForceLittleBoyRate() {
        try {
            // Reads the rate back as a string and parses it; a missing key gives "1", and any read
            // or parse failure also yields 1.0.
            return Float.valueOf(PreferenceStore.getInstance().getString("force_little_boy_rate", "1"));
        } catch (Exception e) {
            return 1.0F;
        }
    }

    public static String getTextStickerServer() {
        long cid = RemoteConfigLoader.getInstance().getContentLangId();
        // The long id is cast to int; ids 3 and 4 pick their own server name and every other id
        // gets the default.
        switch((int)cid) {
        case 3:
            return "YOUR_PROJECT_ID-br";
        case 4:
            return "YOUR_PROJECT_ID-id";
        default:
            return "YOUR_PROJECT_ID-us-west2";
        }
    }

    public static String getSuperApiHost() {
        String host = PreferenceStore.getInstance().getString("super_api_host");
        // An unset or empty stored host falls back to the test host.
        return StringUtils.isEmpty(host) ? "https://api-test.backend.example" : host;
    }

    public static String getSuperApiVersion() {
        return PreferenceStore.getInstance().getString("super_api_version", "audit");
    }

    public static long getSuperVersionCode() {
        // Defaults to the version code that the shared helper reports for the app context.
        return PreferenceStore.getInstance().getLong("super_version_code", com.calrolin.common.utils.DisplayUtils.getVersionCode(AppContext.getContext()));
    }

    public static boolean isAnimSupported() {
        // With no stored value, animation support follows the debug-mode flag.
        return PreferenceStore.getInstance().getBoolean("anim_support", isDebugMode());
    }

    public static boolean isDebugMode() {
        return PreferenceStore.getInstance().getBoolean("debug_mode");
    }

    public static boolean isDefaultDataMode() {
        return PreferenceStore.getInstance().getBoolean("default_data_mode", false);
    }

    public static boolean isForceLittleBoy() {
        return PreferenceStore.getInstance().getBoolean("force_little_boy", false);
    }

    public static boolean isDebugPref() {
        // Reads the same key as isDebugMode but with an explicit false default.
        return PreferenceStore.getInstance().getBoolean("debug_mode", false);
    }

    public static boolean isWaEnabled() {
        // Defaults to enabled.
        return PreferenceStore.getInstance().getBoolean("wa_enable", true);
    }

    public static void loadFirebaseToken() {
        if (SuperManConfig.INSTANCE.isTestMode()) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                Logger.d("DebugUtils", "loadFirebaseToken: get firebase user failed");
                return;
            }

            // getIdToken(true) forces a fresh token; success stores it under "firebase_token", and
            // failure only logs.
            user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    String token = getTokenResult.getToken();
                    Logger.d("DebugUtils", "loadFirebaseToken onSuccess");
                    PreferenceStore.getInstance().put("firebase_token", token);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Logger.e("DebugUtils", "loadFirebaseToken onFailure", e);
                }
            });
        }

    }

    public static void logAdvertisingId() {
        if (isDebugMode()) {
            try {
                // This call blocks until the ID service answers and is not allowed on the main
                // thread; any failure, including that one, is only logged.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
                Logger.d("DebugUtils", "printAAID: " + adInfo.getId());
            } catch (Exception e) {
                Logger.e("DebugUtils", "printAAID: ", e);
            }
        }

    }

    public static void logFcmToken() {
        if (!isDebugMode()) {
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                Logger.d("DebugUtils", "FCMToken: " + s);
                // The FCM token is stored under "device_id".
                PreferenceStore.getInstance().put("device_id", s);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.e("DebugUtils", "FCMToken Failed: ", e);
            }
        });
    }

    public static void setAnimSupport(boolean b) {
        PreferenceStore.getInstance().put("anim_support", b);
    }

    public static void setSuperApiHost(String url) {
        PreferenceStore.getInstance().put("super_api_host", url);
    }
}
