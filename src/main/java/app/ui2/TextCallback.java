/*
 * Receives a single text string from the caller.
 */
package app.ui2;

public interface TextCallback {

    void handleText(final String text);
}
