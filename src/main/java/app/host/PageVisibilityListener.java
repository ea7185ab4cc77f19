/*
 * Callbacks for when a page is hidden from the user and when it is shown again.
 */
package app.host;

public interface PageVisibilityListener {
    void onHide();

    void onShow();
}
