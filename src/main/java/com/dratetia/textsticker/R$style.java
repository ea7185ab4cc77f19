/*
 * Holds four theme and style resource IDs, with type byte 0x13 in hex, for calls such as
 * Activity.setTheme.
 */
package com.dratetia.textsticker;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952533;
    public static final int mbridge_reward_theme = 2131952534;
    public static final int mbridge_transparent_common_activity_style = 2131952535;
    public static final int mbridge_transparent_theme = 2131952536;
}
