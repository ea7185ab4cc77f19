/*
 * Typed implementation whose getType always returns the fixed code 100.
 */
package melvomex;

public final class TypeAlpha implements Typed {
    private final int type = 100;

    @Override // melvomex.Typed
    public int getType() {
        return this.type;
    }
}
