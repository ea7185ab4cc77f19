/*
 * Whether the app is in the foreground or background; LifecycleEvent carries it as its state.
 */
package analytics.core;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
