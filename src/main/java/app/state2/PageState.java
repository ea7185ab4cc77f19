/*
 * Three page states: loading, showing content, or empty.
 */
package app.state2;

public enum PageState {
    LOADING,
    CONTENT,
    EMPTY
}
