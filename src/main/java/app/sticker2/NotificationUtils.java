/*
 * Static checks that read notification and permission state through the application context, plus
 * an intent that opens this app's page in the system notification settings.
 */
package app.sticker2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import core.AppContext;

/** Notification and storage permission checks, and the way to the system notification settings. */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static boolean isEnabled() {
        // False when the user has blocked notifications for the whole app.
        return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
    }

    public static boolean hasPermission(String permission) {
        // This only checks whether the permission is granted; it never requests it.
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Read access to shared images: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE before. */
    public static boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
        }
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets this start from a context that is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
