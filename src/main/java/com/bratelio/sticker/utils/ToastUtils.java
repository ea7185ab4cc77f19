/*
 * Every short, long and resource-id variant ends in showToastWithDuration, which drops null text,
 * resolves the context and posts Toast.makeText to the UI-thread runner. The aliases differ only
 * in name and duration. showIconToast is the one path that skips it and builds its own view-based
 * toast.
 */
package com.bratelio.sticker.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;

import core.AppContext;

/**
 * Toasts from any thread: each is shown on the main thread with the application context, so a
 * toast outlives the screen that asked for it. A null context means the application context.
 */
public abstract class ToastUtils {

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        if (text == null) return;
        // Resolved on the calling thread before posting, so the posted lambda holds only the
        // resolved context, the text and the duration.
        final Context appContext = appContext(context);
        ThreadUtils.runOnUiThread(() -> Toast.makeText(appContext, text, duration).show());
    }

    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : AppContext.getContext();
    }

    /**
     * Resource ids become text here, on the calling thread, through the same context rule. An
     * unknown id throws Resources.NotFoundException to the caller rather than on the UI thread.
     */
    private static String text(Context context, int resId) {
        return appContext(context).getString(resId);
    }

    // ---- short ----

    public static void showShortToast(Context context, CharSequence text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    public static void show(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    /**
     * With no context at all, appContext falls back to AppContext.getContext().
     */
    public static void showToast(CharSequence text) {
        showShortToast(null, text);
    }

    public static void showShortToastById(Context context, int resId) {
        showShortToast(context, text(context, resId));
    }

    public static void show(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showShortToastById(context, resId);
    }

    // ---- long ----

    public static void showLongToast(Context context, CharSequence text) {
        showToastWithDuration(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToastById(Context context, int resId) {
        showLongToast(context, text(context, resId));
    }

    // A short toast with an icon to the left of the text.
    public static void showIconToast(Context context, int iconRes, int textRes) {
        // Unlike the text variants there is no null check here: both resource ids are only
        // resolved inside the posted block, by the views themselves.
        final Context appContext = appContext(context);
        ThreadUtils.runOnUiThread(() -> {
            LinearLayout layout = new LinearLayout(appContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // The same 12 dp value, converted to pixels, pads the whole box and separates the text
            // from the icon.
            int padding = DisplayUtils.dpToPx(12f);
            layout.setPadding(padding, padding, padding, padding);
            // Black at alpha 0xCC of 0xFF, roughly 80 percent opaque, behind the white text.
            layout.setBackgroundColor(0xCC000000);
            ImageView icon = new ImageView(appContext);
            icon.setImageResource(iconRes);
            layout.addView(icon);
            TextView textView = new TextView(appContext);
            textView.setText(textRes);
            textView.setTextColor(0xFFFFFFFF);
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(textView);
            // A Toast made with new and given a custom view, instead of makeText, is what lets the
            // icon layout be shown.
            Toast toast = new Toast(appContext);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        });
    }
}
