/*
 * Holds app colours as Compose Color values packed into longs, all computed once when the class
 * initializes; only black, the accent and the two ripple colours have getters.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;

import core.AppContext;

import androidx.core.content.ContextCompat;

import com.bratelio.sticker.R;

public abstract class StickerColors {

    /**
     * Literals are ARGB values written as longs, which Color(Long) reads from the low 32 bits.
     */
    private static final long colorOne = ColorKt.Color(4290479868L);
    private static final long colorTwo = ColorKt.Color(4284612846L);
    private static final long colorThree = ColorKt.Color(4281794739L);
    private static final long colorAccent = ColorKt.Color(4278442693L);
    private static final long colorFour = ColorKt.Color(4281545523L);
    private static final long colorFive = ColorKt.Color(4284900966L);
    private static final long colorSix = ColorKt.Color(4288256409L);

    // #从资源中读取颜色
    private static final long rippleColorPrimary = ColorKt.Color(ContextCompat.getColor(AppContext.getContext(), R.color.theme_ripple_color));
    private static final long rippleColorSecondary = ColorKt.Color(ContextCompat.getColor(AppContext.getContext(), R.color.theme_secondary_ripple_color));
    private static final long colorBlack = ColorKt.Color(4278190080L);


    public static final long getColorBlack() {
        return colorBlack;
    }

    public static final long getRippleColorPrimary() {
        return rippleColorPrimary;
    }

    public static final long getRippleColorSecondary() {
        return rippleColorSecondary;
    }

    public static final long getColorAccent() {
        return colorAccent;
    }

}
