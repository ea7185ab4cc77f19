/*
 * Immutable message pairing whether a session started with the instant app data current at that
 * time.
 */
package analytics.core;

public final class SessionEvent {
    public final boolean isStart;
    public final InstantAppData data;

    public SessionEvent(boolean isStart, InstantAppData data) {
        this.isStart = isStart;
        this.data = data;
    }
}
