/*
 * Typed implementation whose getType always returns the fixed code 9.
 */
package melvomex;

public final class TypeGamma implements Typed {
    private final int type = 9;

    @Override // melvomex.Typed
    public int getType() {
        return this.type;
    }
}
