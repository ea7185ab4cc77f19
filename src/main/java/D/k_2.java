/*
 * Holds one selectable's selection state: an id, raw, start, end and previous offsets, and the
 * text layout. It derives the crossed status from start and end, the text from the layout, and
 * anchors built from a chosen offset.
 */
package D;

public final class k_2 {

    public static final int g = y0.C_2.g;
    private final long a;
    private final int b;
    private final int c;
    private final int d;
    private final int e;
    private final y0.C_2 f;

    public k_2(long selectionId, int rawOffset, int startOffset, int endOffset, int previousOffset, y0.C_2 layout) {
        this.a = selectionId;
        this.b = rawOffset;
        this.c = startOffset;
        this.d = endOffset;
        this.e = previousOffset;
        this.f = layout;
    }

    public final int e() {
        return this.d;
    }

    public final int f() {
        return this.e;
    }

    public final int g() {
        return this.c;
    }

    public final long h() {
        return this.a;
    }

    public final int i() {
        return this.b;
    }

    private final J0.h_2 j() {
        return y_2.a(f, c);
    }

    private final J0.h_2 b() {
        return y_2.a(f, d);
    }

    public final y0.C_2 k() {
        return this.f;
    }

    public final e_2 d() {
        int start = this.c;
        int end = this.d;
        // For example, start 5 and end 2 give CROSSED, and 3 and 3 give COLLAPSED.
        return start < end ? e_2.NOT_CROSSED : start > end ? e_2.CROSSED : e_2.COLLAPSED;
    }

    public final int l() {
        return c().length();
    }

    public final String c() {
        // Text reached through the layout's l().j().i() chain; l() returns its length.
        return this.f.l().j().i();
    }

    public final l_2.a_2 a(int offset) {
        // The anchor carries y_2.a's result for this offset, the offset itself and this
        // selection's id.
        return new l_2.a_2(y_2.a(this.f, offset), offset, this.a);
    }

    public final boolean m(k_2 other) {
        // Only the id, start and end are compared, so two infos that differ only in raw offset,
        // previous offset or layout count as unchanged.
        return this.a != other.a || this.c != other.c || this.d != other.d;
    }

    @Override
    public String toString() {
        // Each end of the range is printed with the y_2.a value for its offset.
        return "SelectionInfo(id=" + this.a + ", range=(" + this.c + "-" + j() + "," + this.d + "-" + b() + "), prevOffset=" + this.e + ')';
    }
}
