/*
 * Contract for objects that report an integer type code through getType.
 */
package melvomex;

public interface Typed {
    int getType();
}
