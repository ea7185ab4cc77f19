/*
 * Sends a broadcast to one receiver class in a given package. sendFamilyBroadcast only queues the
 * work on a background thread, and sendBroadcastToPackage builds an explicit intent with a
 * "portal" extra taken from a string resource. The broadcast requires a receiver permission
 * derived from the package name, and all errors are logged rather than thrown.
 */
package com.bratelio.sticker.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calrolin.common.utils.ThreadUtils;
import log.Logger;

public abstract class FamilyUtils {
    public static void sendFamilyBroadcast(final Context context, final String pkg) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                FamilyUtils.sendBroadcastToPackage(context, pkg);
            }
        });
    }

    private static void sendBroadcastToPackage(Context context, String pkg) {
        try {
            Intent intent = new Intent("com.bratelio.sticker.LT_ACTION");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the receiver be reached even if the target
            // app has never been started.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Component and package both point at pkg, so only that app's receiver can get the
            // intent.
            intent.setComponent(new ComponentName(pkg, "com.bratelio.sticker.littleboy.LittleBoyBroadcastReceiver"));
            intent.setPackage(pkg);
            intent.putExtra("portal", context.getString(2131886220));
            // Receivers must hold this permission, which by default is the package name plus
            // ".LT".
            String permission = pkg + ".LT";

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS);
                // Older builds of this package use the shared permission name.
                if (StringUtils.equalsText("com.dratetia.textsticker", pkg) && info.versionCode <= 200268) {
                    permission = "com.bratelio.sticker.LT";
                }
            } catch (Exception e) {
                // If the package info can't be read, the error is logged and the default
                // permission is kept.
                Logger.error("FamilyUtils", "br: ", e);
            }

            // The broadcast is sent even when the version lookup failed.
            context.sendBroadcast(intent, permission);
        } catch (Exception e) {
            Logger.error("FamilyUtils", "br: ", e);
        }

    }
}
