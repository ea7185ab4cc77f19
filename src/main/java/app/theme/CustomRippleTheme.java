/*
 * Stateless singleton reached through INSTANCE; each method wraps its constant between composer.z
 * and composer.S and adds trace calls only when L.o_2.G() returns true.
 */
package app.theme;

import I.o_2;

import L.l_2;

// #涟漪透明度固定为0.05，默认颜色为黑色
public final class CustomRippleTheme implements o_2 {

    public static final CustomRippleTheme INSTANCE = new CustomRippleTheme();

    private CustomRippleTheme() {}

    @Override
    public I.f_2 a(l_2 composer, int i) {
        // The key given to z is repeated in the trace start call, and each z is matched by S
        // before returning; keep both pairs together when editing.
        composer.z(-1349642466);
        if (L.o_2.G()) {
            L.o_2.S(-1349642466, i, -1, "com.bratelio.sticker.theme.CustomRippleTheme.rippleAlpha (Theme.kt:68)");
        }
        I.f_2 rippleAlpha = new I.f_2(0.05f, 0.05f, 0.05f, 0.05f);
        if (L.o_2.G()) {
            L.o_2.R();
        }
        composer.S();
        return rippleAlpha;
    }

    @Override
    public long b(l_2 composer, int i) {
        composer.z(-1347773117);
        if (L.o_2.G()) {
            L.o_2.S(-1347773117, i, -1, "com.bratelio.sticker.theme.CustomRippleTheme.defaultColor (Theme.kt:65)");
        }
        long colorBlack = StickerColors.getColorBlack();
        if (L.o_2.G()) {
            L.o_2.R();
        }
        composer.S();
        return colorBlack;
    }

}
