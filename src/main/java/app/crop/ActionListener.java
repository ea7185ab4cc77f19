/*
 * Callback contract with four no-argument notifications for an action starting, stopping, being
 * dismissed or succeeding.
 */
package app.crop;

public interface ActionListener {
    void onStart();

    void onStop();

    void onDismiss();

    void onSuccess();
}
