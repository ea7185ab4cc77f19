package analytics.core;

/** Receives what a provider publishes. */
public interface Listener {
    void onEvent(Object event);
}
