// Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry serves.
// It answers as UMP does in a region with no consent form: not required, ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final String PREFS = "ump_standin";
    private static final String KEY_STATUS = "consent_status";

    private UserMessagingPlatform() {
    }

    /**
     * The status is kept in preferences, as UMP keeps it: UNKNOWN until the first update, then
     * NOT_REQUIRED, because this region has no consent message.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Handler main = new Handler(Looper.getMainLooper());
        return new ConsentInformation() {
            @Override
            public int getConsentStatus() {
                return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
            }

            @Override
            public boolean canRequestAds() {
                int status = getConsentStatus();
                return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                prefs.edit().putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED).apply();
                main.post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public void reset() {
                prefs.edit().clear().apply();
            }
        };
    }

    /** No form exists for this region, so loading one fails, as UMP's does. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() ->
                onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built.")));
    }
}
