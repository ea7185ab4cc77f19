/*
 * Empty final class that declares no fields, constructors or methods.
 */
package app.sylatia;

public final class UnusedHolderG {
}
