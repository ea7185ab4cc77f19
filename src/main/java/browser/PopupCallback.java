/*
 * Callbacks for a popup: dismissal, display, and a per-URL open decision.
 */
package browser;

public interface PopupCallback {
    void onDismissed();
    void onShown();
    boolean shouldOpenUrl(String url);
}
