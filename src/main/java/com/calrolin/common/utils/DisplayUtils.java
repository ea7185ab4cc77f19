/*
 * Static Android helpers for display metrics and system bar sizes, app version info, main-thread
 * checks, the soft keyboard, quiet closing and MD5 hex digests. Most public methods are aliases
 * that forward to a single implementation. dpToPx backs the dp aliases, getScreenWidth the width
 * ones, hash the string digests and fileMd5 the file digests. Helpers that take a Context fall
 * back to the system resources when it is null.
 */
package com.calrolin.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Screen sizes and dp conversion (from the system display metrics), the soft keyboard, quiet
 * closing, and MD5 hashes as lower-case hex.
 */
public abstract class DisplayUtils {

    // ---- dp / screen ----

    public static float getDensity(Context context) {
        // A null context reads the system display metrics instead.
        return metrics(context).density;
    }

    public static int dpToPx(float dp) {
        // This always uses the system density, not a context's. For example, 16 dp at density 2.75
        // is 44 px, and 10 dp at 1.5 is 15 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx((float) dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static float getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    // Side of a square sticker thumbnail: a quarter of the screen width.
    public static int getThumbSize(Context context) {
        // Integer division rounds down: 1080 px gives 270, and 1081 px also gives 270.
        return getScreenWidth(context) / 4;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /**
     * Only the navigation bar height is returned here; the status bar is not added.
     */
    public static int getSystemBarHeight(Context context) {
        return getNavigationBarHeight(context);
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        // The size is looked up by name among the framework's own dimens.
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when no such dimen exists, so the result is then 0 px.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name stands in for a package that cannot be found.
            return "";
        }
    }

    public static long getVersionCode(Context context) {
        try {
            // getLongVersionCode combines versionCodeMajor with versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- keyboard ----

    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) return;
        // The input method shows for the focused view, so the view takes focus first.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) return;
        // Hiding is keyed by the view's window token; the flags value of 0 requests no special
        // behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- io ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Any exception from close is swallowed, so a finally block that calls this never
            // throws.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    // ---- hashes (MD5, lower-case hex) ----

    public static String hash(String text) {
        // Encoding as UTF-8 makes the hash of a string the same whatever the device's default
        // charset.
        return text == null ? null : hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] bytes) {
        try {
            // Any failure, such as MD5 being unavailable, yields null rather than an exception.
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    public static String hashString(String text) {
        return hash(text);
    }

    public static String digest(String text) {
        return hash(text);
    }

    // A fingerprint of the path text itself, for when the file cannot be read.
    public static String fingerprintOfPath(String path) {
        // The path string itself is hashed, so two paths to the same file give different values.
        return hash(path);
    }

    // MD5 of the file's bytes; null when the file cannot be read.
    public static String fileMd5(File file) {
        if (file == null) return null;
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 8 KB chunks avoids loading the whole file into memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // in is still null if opening the file threw, which closeQuietly accepts.
            closeQuietly(in);
        }
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    public static String computeHash(File file) {
        return fileMd5(file);
    }

    public static String fingerprintOfFile(File file) {
        return fileMd5(file);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lower-case hex digits, high nibble first. Masking with 0xF
            // drops the sign: byte -93 shifts to -6, which masks to 10 and gives 'a', and its low
            // nibble gives 3, so the pair is "a3". A 16-byte MD5 digest becomes 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
