/*
 * Callback with one method that receives a single String value.
 */
package app.listeners;

public interface StringAction {
    void onString(String str);
}
