/*
 * Holds three shared values in static fields behind one instance; each setter replaces the value
 * for every caller, and each getter returns null until its setter has run.
 */
package D;

import d0.k0_2;
import d0.w1_2;

final class f_2 {

    private static w1_2 b;
    private static k0_2 c;
    private static f0.a_2 d;
    public static final f_2 a = new f_2();

    private f_2() {
    }

    public final k0_2 a() {
        return c;
    }

    public final f0.a_2 b() {
        return d;
    }

    public final w1_2 c() {
        return b;
    }

    public final void d(k0_2 value) {
        f_2.c = value;
    }

    public final void e(f0.a_2 value) {
        f_2.d = value;
    }

    public final void f(w1_2 value) {
        f_2.b = value;
    }
}
