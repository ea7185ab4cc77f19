/*
 * Passes a throwable to Firebase Crashlytics, which records it as a non-fatal exception.
 */
package com.bratelio.sticker.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashReporter {

    public static void recordException(Throwable tr) {
        FirebaseCrashlytics.getInstance().recordException(tr);
    }
}
