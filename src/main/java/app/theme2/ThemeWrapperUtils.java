package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/** Theme overlay utilities for views. */
public abstract class ThemeWrapperUtils {

    private static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            R.attr.L
    };

    private static final int[] OVERLAY_ATTRS = {
            R.attr.A
    };

    /**
     * android:theme wins over the second attribute in THEME_ATTRS. Returns 0 when neither is set.
     */
    private static int resolveThemeOverlay(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme = ta.getResourceId(0, 0);
        int themeOverlay = ta.getResourceId(1, 0);
        ta.recycle();
        if (theme != 0) return theme;
        return themeOverlay;
    }

    /**
     * The attribute is looked up in attrs, then defStyleAttr, then defStyleRes. Returns 0 when
     * none supplies it.
     */
    private static int readStyleAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlayResId = ta.getResourceId(0, 0);
        ta.recycle();
        return overlayResId;
    }

    /**
     * Wraps a context with a theme overlay derived from View attributes.
     *
     * @param base       Base context.
     * @param attrs      View attribute set.
     * @param defStyle   Default style attr.
     * @param defStyleRes Default style res.
     * @return Themed context when applicable; otherwise base.
     */
    public static Context wrapContext(Context base, AttributeSet attrs, int defStyle, int defStyleRes) {
        int resId = readStyleAttr(base, attrs, defStyle, defStyleRes);
        // If base already wraps this exact theme, it is returned as is, so repeated inflation does
        // not stack identical wrappers.
        boolean same = base instanceof ContextThemeWrapper && ((ContextThemeWrapper)base).getThemeResId() == resId;
        if (resId == 0 || same) return base;

        Context themed = new ContextThemeWrapper(base, resId);
        // This is read from base, not themed. Applying it with force=true lets its values override
        // the overlay.
        int themeId = resolveThemeOverlay(base, attrs);
        if (themeId != 0) {
            themed.getTheme().applyStyle(themeId, true);
        }
        return themed;
    }
}
