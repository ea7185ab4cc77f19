/*
 * Relays session start events and instant app data from two source providers. It caches the latest
 * instant app data, which the session events it publishes then carry.
 */
package analytics.core;

public final class SessionPropertyProvider extends ProviderBase {
    /**
     * Stays null until the first InstantAppTask runs, so session events published before that
     * carry null.
     */
    InstantAppData instantAppData;
    private Listener sessionStartListener = new SessionStartListener(this);
    private Listener instantAppListener = new InstantAppListener(this);
    private ProviderBase sessionEvents;
    private ProviderBase appData;

    public SessionPropertyProvider(ProviderBase eventBus, ProviderBase appDataSource) {
        super("SessionPropertyProvider");
        this.sessionEvents = eventBus;
        // Field initializers have already built both listeners before these subscriptions run.
        this.sessionEvents.subscribe(this.sessionStartListener);
        this.appData = appDataSource;
        this.appData.subscribe(this.instantAppListener);
    }
}
