/*
 * Typed implementation whose getType always returns the fixed code 102.
 */
package melvomex;

public final class TypeDelta implements Typed {
    private final int type = 102;

    @Override // melvomex.Typed
    public int getType() {
        return this.type;
    }
}
