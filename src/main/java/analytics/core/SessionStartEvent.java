package analytics.core;

/** Published when a session starts or ends. */
public final class SessionStartEvent {
    public final SessionType state;

    public SessionStartEvent(SessionType state) {
        this.state = state;
    }
}
