// Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry serves.
// It answers as UMP does in a region with no consent form: not required, ads may be requested.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
