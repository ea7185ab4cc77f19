/*
 * Receives session state events and queues a SessionStartTask on the owning provider, which later
 * turns each event into a published SessionEvent.
 */
package analytics.core;

final class SessionStartListener implements Listener {
    final SessionPropertyProvider provider;

    SessionStartListener(SessionPropertyProvider sessionPropertyProvider) {
        this.provider = sessionPropertyProvider;
    }

    @Override
    public final void onEvent(Object obj) {
        this.provider.schedule(new SessionStartTask(this, (SessionStartEvent) obj));
    }
}
