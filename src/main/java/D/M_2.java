/*
 * Turns a text offset into a packed point, with x from layout.j and y from layout.m of the
 * offset's line.
 */
package D;

public abstract class M_2 {

    public static final float a(y0.C_2 layout, int offset, boolean primary, boolean swapped) {
        // When primary differs from swapped, the offset's own line is used; otherwise the offset
        // before it, clamped so 0 stays 0.
        return layout.j(offset, layout.c(((primary && !swapped) || (!primary && swapped)) ? offset : Math.max(offset - 1, 0)) == layout.y(offset));
    }

    public static final long b(y0.C_2 layout, int offset, boolean primary, boolean swapped) {
        int line = layout.q(offset);
        // A line at or past n() yields the c0.f_2.b.b() value instead of a position.
        if (line >= layout.n()) {
            return c0.f_2.b.b();
        }
        float lineFraction = a(layout, offset, primary, swapped);
        return c0.g_2.a(lineFraction, layout.m(line));
    }
}
