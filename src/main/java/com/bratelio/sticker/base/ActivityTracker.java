package com.bratelio.sticker.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the platform activity that was resumed last, without keeping it alive.
 */
final class ActivityTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    static void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
