/*
 * Supplies an integer width and an integer height.
 */
package app.ui2;

public interface SizeProvider {
    int getWidth();

    int getHeight();
}
