/*
 * Session property carrying a persisted counter that each create call advances by one.
 */
package analytics.core;

import app.storage.PreferenceStore;

public final class FrameCounterEvent
        extends SessionProperty {

    private FrameCounterEvent(JsonBlock state) {
        super(state);
    }

    public static FrameCounterEvent create() {
        // Reads the stored value, defaulting to 0, adds one and writes it back; with nothing
        // stored, the first event carries 1.
        long counter = PreferenceStore.getInstance().getLong("frame.counter", 0) + 1;
        PreferenceStore.getInstance().putLong("frame.counter", counter);
        FrameLogCounterReport frameLogCounterReport = new FrameLogCounterReport(counter);
        return new FrameCounterEvent(frameLogCounterReport);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.FRAME_COUNTER;
    }
}
