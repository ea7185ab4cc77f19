// Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry serves.
// It answers as UMP does in a region with no consent form: not required, ads may be requested.
// Only a test's own call (requireConsent) makes it answer as in a region that needs consent.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final String PREFS = "ump_standin";
    private static final String KEY_STATUS = "consent_status";
    private static boolean consentRequired;

    private UserMessagingPlatform() {
    }

    /** For tests: answer as UMP does where a consent message is required (status REQUIRED until the form is answered). */
    public static void requireConsent(boolean required) {
        consentRequired = required;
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
                int status = !consentRequired ? ConsentStatus.NOT_REQUIRED
                        : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
                prefs.edit().putInt(KEY_STATUS, status).apply();
                main.post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public void reset() {
                prefs.edit().clear().apply();
            }
        };
    }

    /**
     * No form exists for this region, so loading one fails, as UMP's does. Where consent is required the form is a
     * plain dialog: the answer is stored as the IAB TCF keys in default preferences and the status becomes OBTAINED.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        if (!consentRequired) {
            new Handler(Looper.getMainLooper()).post(() ->
                    onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built.")));
            return;
        }
        ConsentForm form = (activity, listener) -> {
            SharedPreferences status = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            android.content.DialogInterface.OnClickListener answer = (dialog, which) -> {
                String purposes = which == AlertDialog.BUTTON_POSITIVE ? "11111111111" : "0";
                tcf.edit().putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_TCString", "stand-in:" + purposes).apply();
                status.edit().putInt(KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED).apply();
                listener.onConsentFormDismissed(null);
            };
            new AlertDialog.Builder(activity).setMessage("Consent to the use of your data for ads?").setCancelable(false)
                    .setPositiveButton("Consent", answer).setNegativeButton("Do not consent", answer).show();
        };
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess(form));
    }
}
