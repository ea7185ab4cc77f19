/*
 * Typed implementation with the fixed type code 3 that also stores three booleans; the constructor
 * takes them in the order one, two, three, although the fields are declared one, three, two.
 */
package melvomex;

public final class TypeFlags implements Typed {

    private boolean flagOne;

    private boolean flagThree;

    private boolean flagTwo;
    private final int type = 3;

    public TypeFlags(boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    @Override // melvomex.Typed
    public int getType() {
        return this.type;
    }
}
