/*
 * Builds one d0_2 value when the class initializes and returns that same instance from every
 * getCornerShape call.
 */
package app.theme;

import A.g_2;

import E.d0_2;

import L0.h_2;

public abstract class ShapeDefaults {

    // #参数为圆角大小，第三个为0，即没有圆角
    private static final d0_2 cornerShape = new d0_2(
            g_2.c(
                    h_2.h(4)
            ),
            g_2.c(
                    h_2.h(4)
            ),
            g_2.c(
                    h_2.h(0)
            )
    );

    public static final d0_2 getCornerShape(){
        return cornerShape;
    }

}
