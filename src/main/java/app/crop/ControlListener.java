/*
 * Listener contract reporting text edits, visibility changes and the integer index of a selected
 * option.
 */
package app.crop;

public interface ControlListener {
    void onTextChanged(String text);

    void onVisibilityChanged(boolean visible);

    void onOptionSelected(int option);
}
