/*
 * Builds a shared p0_2 text style once when the class initializes and returns that same instance
 * from every getTextStyle call.
 */
package app.theme;

import D0.A_2;
import D0.k_2;
import D0.l_2;
import D0.p_2;

import E.p0_2;

import L0.w_2;

import y0.G_2;

import com.bratelio.sticker.R;

public abstract class TypographyDefaults {

    /**
     * Only the tenth argument is built; the other slots are null except the trailing int, passed
     * as it stands. Inside that G_2, w_2.f gives the second argument, A_2.b.d() the third and
     * k_2.b.a() the sixth.
     */
    private static final p0_2 textStyle = new p0_2(
            null,
            null, null, null,
            null, null, null, null,
            null,
            // #字号16sp
            new G_2(
                    0L,
                    w_2.f(16),
                    A_2.b.d(),
                    null,
                    null,
                    k_2.b.a(),
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16777177,
                    null
            ),
            null,
            null,
            null,
            null,
            15871,
            null
    );

    // #没有用
    private static final k_2 primaryFont = l_2.b(
            p_2.b(
                    R.font.sf_pro_titan_regular,
                    null,
                    0, 0,
                    14,
                    null
            )
    );

    // #没有用
    private static final k_2 secondaryFont = l_2.b(
            p_2.b(
                    R.font.sf_pro_titan_rounded_regular,
                    null,
                    0, 0,
                    14,
                    null
            )
    );

    public static final p0_2 getTextStyle() {
        return textStyle;
    }

}
