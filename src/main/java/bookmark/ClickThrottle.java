/*
 * Detects repeated clicks on a view by storing the time of the last accepted click in a view tag.
 */
package bookmark;

import android.view.View;

import com.calrolin.collection.R;

abstract class ClickThrottle {

    public static boolean isRapidClick(View view) {
        return isWithinInterval(view, 1000);
    }

    private static boolean isWithinInterval(View view, long interval) {
        boolean canHandle = false;
        try {
            Object lastClickTimeInMills = view.getTag(R.id.last_click_time);
            long lastClickTime = 0;
            if (lastClickTimeInMills != null) {
                lastClickTime = (long) lastClickTimeInMills;
            }
            long currentTime = System.currentTimeMillis();

            // Example: a click accepted at 5000 ms is stored; a click at 5600 returns true and
            // keeps 5000; one at 6200 returns false and stores 6200. A first click compares
            // against 0 and is accepted.
            if (Math.abs(currentTime - lastClickTime) < interval) {
                canHandle = true;
            } else {
                canHandle = false;
                view.setTag(R.id.last_click_time, currentTime);
            }

        } catch (Exception e) {

        }

        return canHandle;

    }
}
