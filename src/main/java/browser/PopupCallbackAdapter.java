/*
 * Partial PopupCallback whose onDismissed does nothing; subclasses still implement the rest.
 */
package browser;

public abstract class PopupCallbackAdapter implements PopupCallback {
    @Override
    public void onDismissed() {
    }
}
