/*
 * Package-manager lookups: an app's version code, the first installed of three fixed package
 * names, and whether a package exists. Each lookup turns any error into a plain value (null, "" or
 * false) instead of throwing.
 */
package com.bratelio.sticker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public abstract class PackageUtils {

    /**
     * Returns null for an empty name, a package that is not installed, or any other error;
     * otherwise the int versionCode.
     */
    public static Integer getVersionCode(Context context, String name) {
        if(StringUtils.isEmpty(name))
            return null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(name, 0);
            return pi.versionCode;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Tries the three package names in order and returns the first one installed; "" means none
     * is.
     */
    public static String getWhatsAppPackage(Context context){
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return pi.packageName;
        }catch (Throwable e){
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo("com.gbwhatsapp", 0);
                return pi.packageName;
            }catch (Exception e1){
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo("com.whatsapp.w4b", 0);
                    return pi.packageName;
                }catch (Throwable e2){
                    return "";
                }
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo throws when the package is absent, which this method reports as
            // false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
