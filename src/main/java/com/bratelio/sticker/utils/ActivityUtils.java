/*
 * Static Android helpers: liveness checks on a Context, finishing an activity on the UI thread,
 * resource lookups through the application context that fall back to 0 or an empty string, click
 * throttling, a fixed four-colour palette, and a popup menu that shows its icons. The boolean
 * aliases all delegate to isActivityGone, and the dimension aliases all delegate to
 * getDimenPixelSize, so changing either one changes every alias. Click throttling keeps its state
 * per view in a tag, while isDoubleClick keeps one static time and one static view shared across
 * all views.
 */
package com.bratelio.sticker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.AppContext;
import com.calrolin.common.utils.RandomUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.common.R;

import java.lang.reflect.Field;

import log.Logger2;

public abstract class ActivityUtils {

    /**
     * Apart from null, only an Activity can be reported gone; any other Context, such as the
     * application context, counts as alive. An exception from the finishing or destroyed checks
     * also counts as gone.
     */
    public static boolean isActivityGone(Context context) {
        if (context == null) {
            return true;
        }
        try {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return true;
                }
                if (((Activity) context).isDestroyed()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    /**
     * finish activity
     */
    public static void finishActivity(final Activity activity) {

        // The liveness check runs inside the posted task, so an activity that finishes between
        // this call and the task running is not finished a second time.
        ThreadUtils.runOnUiThread(() -> finishActivityIfValid(activity));
    }

    private static void finishActivityIfValid(final Activity activity) {
        if (activity != null && !ActivityUtils.isActivityGone(activity)) {
            activity.finish();
        }
    }

    /**
     * 获得尺寸像素值
     */
    public static int getDimenPixelSize(int id) {
        // Returns 0 when the lookup throws, for example for an unknown id, so callers can't tell a
        // failed lookup from a zero dimension.
        int dimenPixelSize = 0;
        try {
            Context context = AppContext.getContext();
            dimenPixelSize = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
        }
        return dimenPixelSize;
    }

    /**
     * 获得字符串
     */
    public static String getStringById(int id) {
        // Falls back to an empty string on any failure.
        String text = "";
        try {
            Context context = AppContext.getContext();
            text = context.getResources().getString(id);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * 获得 Drawable
     */
    public static Drawable getDrawableWithBounds(Context context, int resId) {
        // Bounds come from the minimum size, so a 24 by 24 drawable gets (0, 0, 24, 24); without
        // bounds set, a Drawable's bounds are empty.
        Drawable d = context.getResources().getDrawable(resId);
        int width = d.getMinimumWidth();
        int height = d.getMinimumHeight();
        d.setBounds(0, 0, width, height);
        return d;
    }

    public static boolean isFastClick(View v) {
        return isClickTooFrequent(v, 1000);
    }

    /**
     * The stored time moves only when a click is accepted, so with a 1000 ms interval, taps at 0,
     * 600 and 1100 ms are accepted, rejected and accepted, because 1100 is measured from 0. If
     * reading or writing the tag throws, the click is let through.
     */
    private static boolean isClickTooFrequent(View v, long interval) {
        try {
            // time of the last accepted click is kept in the view's tag
            long lastClick = null == v.getTag(R.id.last_click_time) ? 0 : (Long) v.getTag(R.id.last_click_time);
            long currentClick = System.currentTimeMillis();
            if (Math.abs(currentClick - lastClick) < interval) {
                return true;
            } else {
                v.setTag(R.id.last_click_time, currentClick);
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static int getColorForText(String text) {
        int select = 0;

        // setRefreshColors uses the same four colours.
        int[] colorResIds = new int[]{R.color.primary_color, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark};
        if (TextUtils.isEmpty(text)) {
            select = RandomUtils.nextInt(0, 4);
        } else {
            // Non-empty text always maps to the same colour: a hash code of 10 gives 10 % 4 = 2,
            // the orange entry.
            select = Math.abs(text.hashCode()) % colorResIds.length;
        }
        return androidx.core.content.ContextCompat.getColor(AppContext.getContext(), colorResIds[select]);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * 设置下拉刷新进度条颜色
     */
    public static void setRefreshColors(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(
                R.color.primary_color,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);
    }

    public static androidx.appcompat.widget.PopupMenu createPopupMenu(Context context, View anchor, int menuId) {
        try {
            // Any failure while building or showing the menu returns null; a menu that is returned
            // has already been shown.
            androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(context, anchor);
            MenuInflater menuInflater = menu.getMenuInflater();
            menuInflater.inflate(menuId, menu.getMenu());
            try {
                // popup 是 MenuPopupHelper 的一个实例
                Field field = androidx.appcompat.widget.PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                // 强制显示图标
                ((androidx.appcompat.view.menu.MenuPopupHelper) field.get(menu)).setForceShowIcon(true);
            } catch (Exception e) {
                Logger2.error("ViewUtils", "initPopMenu: ", e);
            }
            menu.show();
            return menu;
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isDestroyed(Context context) {
        return isActivityGone(context);
    }

    public static boolean isUnavailable(Context context) {
        return isActivityGone(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityGone(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isActivityGone(context);
    }

    public static boolean isAlive(Context context) {
        return !isActivityGone(context);
    }

    public static int getDimensionPixelSize(int id) {
        return getDimenPixelSize(id);
    }

    public static int getDimension(int id) {
        return getDimenPixelSize(id);
    }

    public static int getDimen(int id) {
        return getDimenPixelSize(id);
    }

    public static int dpToPx(float dp) {
        return com.calrolin.common.utils.DisplayUtils.dpToPx(dp);
    }

    // gone: GONE when true, VISIBLE when false.
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * One pair shared by every view and every caller of isDoubleClick, not kept per view.
     */
    private static long lastDoubleClickTime = 0L;
    private static View lastDoubleClickView = null;

    // A second tap on the same view within 300 ms of the previous one.
    public static boolean isDoubleClick(View view) {
        final long currentTime = System.currentTimeMillis();
        // A detected double click does not update the stored time, so with taps at 0, 200 and 250
        // ms the last two both count, each measured from 0. A tap at 350 ms fails and becomes the
        // new reference. A tap on a different view always resets the state.
        if (view == lastDoubleClickView && lastDoubleClickTime > 0 && currentTime - lastDoubleClickTime < 300L) {
            return true;
        }
        lastDoubleClickTime = currentTime;
        lastDoubleClickView = view;
        return false;
    }

    public static void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        setRefreshColors(refreshLayout);
    }
}
