/*
 * Gives the default display size, cached after the first call, and the Euclidean distance between
 * two points.
 */
package app.sticker3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenUtils {


    /**
     * The cached Point is shared for the process: later calls return the same instance, so changes
     * made by any caller show up in every later result.
     */
    private static Point sPoint;

    public static Point getScreenSize(Context context) {
        if (sPoint != null) {
            return sPoint;
        }
        // The context must be an Activity; any other type throws ClassCastException on the first,
        // uncached call.
        WindowManager w = ((Activity) context).getWindowManager();

        sPoint = new Point();
        Display d = w.getDefaultDisplay();


        d.getSize(sPoint);
        return sPoint;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        double x = (x1 - x2);
        double y = (y1 - y2);
        return Math.sqrt(x * x + y * y);
    }
}
