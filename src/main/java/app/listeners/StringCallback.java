/*
 * Single-method callback whose onSelectTab receives one String argument.
 */
package app.listeners;

public interface StringCallback {
    void onSelectTab(String str);
}
