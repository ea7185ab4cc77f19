package analytics.core;

public final class FrameCounterEvent
        extends SessionProperty {

    private FrameCounterEvent(PropertyContext state) {
        super(state);
    }

    public static FrameCounterEvent create() {
        // The persisted counter grows by one per call: first call gives 1, then 2, 3 and so on.
        long counter = Prefs.getLong("frame.counter", 0) + 1;
        Prefs.putLong("frame.counter", counter);
        FrameLogCounterReport frameLogCounterReport = new FrameLogCounterReport(counter);
        return new FrameCounterEvent(frameLogCounterReport);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.FRAME_COUNTER;
    }
}
