/*
 * Static helper that resolves a single theme attribute to a colour through a styled-attribute
 * array.
 */
package app.attr;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class AttrUtils {

    // #从主题中读取颜色属性，读不到时返回0
    public static int getColorAttr(int colorAttr, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{colorAttr});
        try {
            return typedArray.getColor(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if getColor throws, and the array
            // must not be touched afterwards.
            typedArray.recycle();
        }
    }

}
