/*
 * Callback contract for loading: start, stop, reset, loading toggled on or off, and success.
 */
package peltarex;

public interface LoadingCallback {
    void onStart();

    void onStop();

    void onReset();

    void onLoadingChanged(boolean enabled);

    void onSuccess();
}
