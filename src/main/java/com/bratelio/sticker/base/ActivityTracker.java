/*
 * Create and resume both replace one static weak reference, so a finished activity can still be
 * garbage-collected while it is remembered.
 */
package com.bratelio.sticker.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the platform activity that was resumed last, without keeping it alive.
 */
public final class ActivityTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void onActivityCreated(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the one remembered, so
        // destroying an older activity keeps the newer reference.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
