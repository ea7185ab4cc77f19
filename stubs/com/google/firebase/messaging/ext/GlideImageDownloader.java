// Stand-in for the Firebase Cloud Messaging display extension (com.google.firebase.messaging.ext), which no
// registry serves. Message intents delivered to the service are handled as FCM handles them.
package com.google.firebase.messaging.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

/** Notification images through Glide; blocking, so call off the main thread. */
public final class GlideImageDownloader {
    private GlideImageDownloader() {
    }

    /** The image only if Glide already has it cached; null otherwise. */
    public static Bitmap getCacheBitmap(Context context, String url) {
        try {
            return Glide.with(context.getApplicationContext()).asBitmap().load(url).onlyRetrieveFromCache(true).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    static Bitmap download(Context context, String url) {
        try {
            return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit().get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w("FirebaseMessaging", "Failed to download image: " + url, e);
            return null;
        }
    }
}
