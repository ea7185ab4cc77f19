/*
 * Receives instant app data events and queues an InstantAppTask on the owning provider, so the
 * data is not handled on the caller's thread.
 */
package analytics.core;

final class InstantAppListener implements Listener {
    final SessionPropertyProvider provider;

    InstantAppListener(SessionPropertyProvider sessionPropertyProvider) {
        this.provider = sessionPropertyProvider;
    }

    @Override
    public final void onEvent(Object obj) {
        this.provider.schedule(new InstantAppTask(this, (InstantAppData) obj));
    }
}
