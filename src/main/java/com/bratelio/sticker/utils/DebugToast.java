/*
 * Shows toasts from any thread by posting each one to the UI thread, and builds them on the
 * application context rather than on the context passed in. Plain text toasts share one static
 * currentToast, so each new toast cancels the one still showing instead of queueing behind it.
 * showToast is for debug messages and is dropped unless DeepLinkService reports debug info as
 * enabled; every other entry point always shows its toast.
 */
package com.bratelio.sticker.utils;

import core.AppContext;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.common.R;

import links.DeepLinkService;
import app.sticker5.ServiceLocator;

public abstract class DebugToast {
    private static Toast currentToast = null;

    public static void showToast(String message) {
        showToastIfAllowed(AppContext.getContext(), message, Toast.LENGTH_LONG, true);
    }

    public static void showLongToastById(Context context, int strId) {
        // The string is resolved on the calling thread, before the toast is posted.
        showLongToast(context, AppContext.getContext().getString(strId));
    }

    public static void showLongToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortToastById(Context context, int strId) {
        showShortToast(context, AppContext.getContext().getString(strId));
    }

    public static void showShortToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String message, int dur) {
        showToastIfAllowed(context, message, dur, false);
    }

    public static void showToastIfAllowed(Context context, String message, int duration, boolean isDebugInfo) {
        ThreadUtils.runOnUiThread(() -> showToastInternal(context, message, duration, isDebugInfo));
    }

    public static void showIconToast(Context context, int drawableId, int strId) {
        ThreadUtils.runOnUiThread(() -> showCustomLayoutToast(context, drawableId, strId));
    }

    private static void showCustomLayoutToast(Context context, int drawableId, int strId) {
        Context appContext = AppContext.getContext();
        try {
            Toast toast = new Toast(appContext);
            LayoutInflater inflater = LayoutInflater.from(appContext);
            // If inflating or filling the icon layout throws, a plain short text toast with the
            // same string is shown instead.
            View iconToast = inflater.inflate(R.layout.toast_with_icon, null);
            TextView text = iconToast.findViewById(R.id.toast_text);
            ImageView imageView = iconToast.findViewById(R.id.toast_icon);
            text.setText(strId);
            imageView.setImageResource(drawableId);
            toast.setView(iconToast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(appContext, strId, Toast.LENGTH_SHORT).show();
        }
    }

    private static void showToastInternal(Context context, String message, int duration, boolean isDebugInfo) {
        // Debug info toasts are only shown when enabled
        if (isDebugInfo) {
            // The flag is read on the UI thread when the toast is shown, not when showToast was
            // called.
            boolean enableShowDebugInfo = ServiceLocator.getService(DeepLinkService.class).isShowDebugInfoEnabled();
            if (!enableShowDebugInfo) {
                return;
            }
        }

        Context appContext = AppContext.getContext();
        try {
            if (null != currentToast) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(appContext, message, duration);
            currentToast.show();
        } catch (Exception e) {
            // This fallback toast isn't stored in currentToast, so a later call can't cancel it.
            Toast.makeText(AppContext.getContext(), message, duration).show();
        }
    }
}
