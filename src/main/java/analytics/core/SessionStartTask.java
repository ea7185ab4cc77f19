/*
 * When the provider's schedule runs it, this task converts a session state event into a
 * SessionEvent and publishes it to the provider's subscribers.
 */
package analytics.core;

final class SessionStartTask extends QueuedTask {
    final SessionStartListener listener;
    final SessionStartEvent event;

    SessionStartTask(SessionStartListener sessionStartListener, SessionStartEvent sessionStartEvent) {
        this.listener = sessionStartListener;
        this.event = sessionStartEvent;
    }

    @Override
    public final void doRun() {
        SessionEvent sessionEvent;
        // Only SESSION_START yields isStart true, and any other state yields false. Both branches
        // attach the provider's current instant app data.
        if (this.event.state.equals(SessionType.SESSION_START)) {
            sessionEvent = new SessionEvent(true, this.listener.provider.instantAppData);
        } else {
            sessionEvent = new SessionEvent(false, this.listener.provider.instantAppData);
        }
        this.listener.provider.publish(sessionEvent);
    }
}
