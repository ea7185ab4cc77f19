/*
 * Holds two 25-unit L0.h_2 values, a w0.u_2 key labelled "SelectionHandleInfo", and a helper that
 * moves a packed point up by one unit.
 */
package D;

public abstract class w_2 {

    private static final float a = L0.h_2.h(25);
    private static final float b = L0.h_2.h(25);
    private static final w0.u_2 c = new w0.u_2("SelectionHandleInfo", null, 2, null);

    public static final long a(long offset) {
        float x = c0.f_2.o(offset);
        float y = c0.f_2.p(offset);
        float shift = 1.0f;
        // x is kept and y drops by one, so (4, 10) becomes (4, 9).
        return c0.g_2.a(x, y - shift);
    }

    public static final float b() {
        return b;
    }

    public static final float c() {
        return a;
    }

    public static final w0.u_2 d() {
        return c;
    }
}
