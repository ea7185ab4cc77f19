/*
 * Geometry helpers for packed offsets: an inclusive point-in-rectangle test, and a conversion that
 * passes two corners of the rectangle from q0.r_2.c through coordinates.u and builds a new
 * rectangle from the results.
 */
package D;

import q0.q_2;

public abstract class A_2 {

    /**
     * Left and top are positive infinity and right and bottom negative infinity, so a() returns
     * false for every offset tested against this rectangle.
     */
    private static final c0.h_2 a = new c0.h_2(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

    /**
     * Both edges are inclusive, so a point exactly on the right or bottom edge counts as inside; y
     * is read only after x passes.
     */
    public static final boolean a(c0.h_2 rect, long offset) {
        float left = rect.i();
        float right = rect.j();
        float x = c0.f_2.o(offset);
        if (left <= x && x <= right) {
            float top = rect.l();
            float bottom = rect.e();
            float y = c0.f_2.p(offset);
            if (top <= y && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public static final c0.h_2 b(q_2 coordinates) {
        c0.h_2 coords = q0.r_2.c(coordinates);
        // Only the top-left and bottom-right corners are mapped, and the result spans their two
        // images.
        long topLeft = coordinates.u(coords.m());
        long bottomRight = coordinates.u(coords.f());
        return c0.i_2.a(topLeft, bottomRight);
    }
}
