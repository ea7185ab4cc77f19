package analytics.core;

/** Published when the app moves between foreground and background. */
public final class LifecycleEvent {
    public final AppState state;

    public LifecycleEvent(AppState state) {
        this.state = state;
    }
}
