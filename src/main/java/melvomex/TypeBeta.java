/*
 * Typed implementation whose getType always returns the fixed code 101.
 */
package melvomex;

public final class TypeBeta implements Typed {
    private final int type = 101;

    @Override // melvomex.Typed
    public int getType() {
        return this.type;
    }
}
