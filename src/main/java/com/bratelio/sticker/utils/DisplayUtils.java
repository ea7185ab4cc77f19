/*
 * Screen helpers for a blurred background, download-count labels, dimensions and the status bar.
 * blurActivityBackground captures the window's drawing cache and passes it to applyBlur, which
 * crops, shrinks and blurs the capture through BlurUtils.stackBlur before setting it as the view's
 * background. The other methods are independent wrappers around Android window and resource calls.
 */
package com.bratelio.sticker.utils;

import core.AppContext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;

import log.Logger;

public abstract class DisplayUtils {
    public static void blurActivityBackground(Activity activity, final View view) {
        View decorView = activity.getWindow().getDecorView();
        // Caching stays enabled until applyBlur has used the capture; turning it off afterwards
        // lets the decor view drop the capture.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        applyBlur(activity, decorView.getDrawingCache(), view);
        decorView.setDrawingCacheEnabled(false);
    }

    // Downscales the window capture under the view by 12x, blurs it and sets it as the view's background.
    private static void applyBlur(Activity activity, Bitmap bmp, View view) {
        long startts = System.currentTimeMillis();
        int statusHeight = com.calrolin.common.utils.DisplayUtils.getStatusBarHeight(activity);
        // Keeps the rows from the top and drops the bottom statusHeight rows; for example,
        // 1080x2340 with a 60px status bar becomes 1080x2280.
        Bitmap sourceBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight() - statusHeight);
        float scale = 12.0F;
        // One twelfth of each side, truncated: 1080x2280 becomes 90x190.
        Bitmap scaledBitmap = Bitmap.createBitmap((int)((float)sourceBitmap.getWidth() / scale), (int)((float)sourceBitmap.getHeight() / scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // Shifting by the view's position divided by 12 puts the area under the view's top-left at
        // the origin; 0.083333336 is 1/12.
        canvas.translate((float)(-view.getLeft()) / scale, (float)(-view.getTop()) / scale);
        canvas.scale(0.083333336F, 0.083333336F);
        Paint paint = new Paint();
        // FILTER_BITMAP_FLAG smooths the downscale.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
        // Radius 20 on the small bitmap; blurring in place is fine because scaledBitmap is local.
        Bitmap bluredBitmap = BlurUtils.stackBlur(scaledBitmap, (int)20.0F, true);
        view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bluredBitmap));
        Logger.debug("DisplayUtils", "blur time:" + (System.currentTimeMillis() - startts));
    }

    /**
     * Buckets the count into labels: 99 gives "99", 750 gives "600+", 45000 gives "10000+" and
     * 1234567 gives "1000000+". Negative counts fall under 100 and print as they are.
     */
    public static String formatDownloadCount(long count) {
        if (count < 100L) {
            return String.valueOf(count);
        } else if (count < 200L) {
            return "100+";
        } else if (count < 300L) {
            return "200+";
        } else if (count < 400L) {
            return "300+";
        } else if (count < 500L) {
            return "400+";
        } else if (count < 600L) {
            return "500+";
        } else if (count < 800L) {
            return "600+";
        } else if (count < 1000L) {
            return "800+";
        } else if (count < 2000L) {
            return "1000+";
        } else if (count < 3000L) {
            return "2000+";
        } else if (count < 4000L) {
            return "3000+";
        } else if (count < 5000L) {
            return "4000+";
        } else if (count < 6000L) {
            return "5000+";
        } else if (count < 8000L) {
            return "6000+";
        } else if (count < 10000L) {
            return "8000+";
        } else if (count < 50000L) {
            return "10000+";
        } else if (count < 100000L) {
            return "50000+";
        } else if (count < 150000L) {
            return "100000+";
        } else if (count < 200000L) {
            return "150000+";
        } else {
            return count < 500000L ? "200000+" : (count < 1000000L ? "500000+" : "1000000+");
        }
    }

    public static int getPixelSize(int resId) {
        return AppContext.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        if (light) {
            // Only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR changes; all other flags
            // are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Clears only the light status-bar bit and keeps the others.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    public static int getStatusBarHeight(Context context) {
        return com.calrolin.common.utils.DisplayUtils.getStatusBarHeight(context);
    }

    public static void setStatusBarBackground(Window window, int color) {
        // A null window is ignored.
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }
}
