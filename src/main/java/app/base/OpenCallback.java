/*
 * Callback reporting an open toggle state, a count and a portal.
 */
package app.base;

public interface OpenCallback {
    void onToggle(boolean open);

    void onCount(int count);

    void onPortal(String portal);

}
