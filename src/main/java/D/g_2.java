/*
 * Positions a popup from the current selection point, remembering the last usable point so the
 * popup keeps its place when the provider has none.
 */
package D;

import L0.n_2;
import L0.o_2;

import androidx.compose.ui.window.p_2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.math.MathKt;

public final class g_2 implements p_2 {

    private final h_2 a;
    private final j_2 b;
    private long c;

    public g_2(h_2 handleAnchor, j_2 selectionProvider) {
        this.a = handleAnchor;
        this.b = selectionProvider;
        // Starting value of the remembered point, used until the provider first returns one that
        // c0.g_2.c accepts.
        this.c = c0.f_2.b.c();
    }

    @Override // androidx.compose.ui.window.p_2
    public long a(L0.p_2 anchorBounds, long windowSize, L0.t_2 layoutDirection, long popupContentSize) {
        long selectionOffset = this.b.a();
        // When the new point fails c0.g_2.c, the remembered one is used instead, and either way it
        // is stored again.
        if (!c0.g_2.c(selectionOffset)) {
            selectionOffset = this.c;
        }
        this.c = selectionOffset;
        h_2 anchor = this.a;
        int xOffset;
        // The popup is moved left by 0, half or all of its width, so the anchor sits under its
        // left edge, middle or right edge.
        switch (anchor) {
            case TopLeft:
                xOffset = 0;
                break;
            case TopMiddle:
                xOffset = L0.r_2.g(popupContentSize) / 2;
                break;
            case TopRight:
                xOffset = L0.r_2.g(popupContentSize);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        long anchorOffset = o_2.a(MathKt.roundToInt(c0.f_2.o(selectionOffset)), MathKt.roundToInt(c0.f_2.p(selectionOffset)));
        // The point is rounded and then shifted; for example, point (10.4, 20.6) with TopMiddle
        // and width 50 gives x = 10 - 25 + b() and y = 21 + c().
        return o_2.a(n_2.j(anchorOffset) - xOffset + anchorBounds.b(), n_2.k(anchorOffset) + anchorBounds.c());
    }
}
