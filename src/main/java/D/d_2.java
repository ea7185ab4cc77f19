/*
 * Keeps a running click count across pointer events, using the view configuration's a() as the
 * time limit and 100 as the distance limit between one change and the one stored before it.
 */
package D;

import androidx.compose.ui.platform.X1_2;

import n0.o_2;

final class d_2 {

    private final X1_2 a;
    private n0.A_2 c;
    private int b;

    public d_2(X1_2 viewConfiguration) {
        this.a = viewConfiguration;
    }

    public final int a() {
        return this.b;
    }

    // Counts consecutive clicks that are close in time and position; only the first change is considered
    public final void d(o_2 event) {
        n0.A_2 previous = this.c;
        n0.A_2 change = (n0.A_2) event.c().get(0);
        // Both checks must pass; the very first event, with no stored change, starts the count at
        // 1.
        if (previous != null && c(previous, change) && b(previous, change)) {
            this.b++;
        } else {
            this.b = 1;
        }
        this.c = change;
    }

    public final boolean c(n0.A_2 previous, n0.A_2 current) {
        // Strict comparison: a gap exactly equal to the limit starts a new count.
        return current.p() - previous.p() < this.a.a();
    }

    public final boolean b(n0.A_2 previous, n0.A_2 current) {
        // A result of 100 or more resets the count to 1.
        return c0.f_2.m(c0.f_2.s(current.i(), previous.i())) < 100.0d;
    }
}
