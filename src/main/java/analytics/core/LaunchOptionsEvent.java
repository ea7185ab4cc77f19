/*
 * Session property that wraps a JsonBlock context and reports its kind as
 * PropertyKind.LAUNCH_OPTIONS.
 */
package analytics.core;

public final class LaunchOptionsEvent extends SessionProperty {

    public LaunchOptionsEvent(JsonBlock context) {
        super(context);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.LAUNCH_OPTIONS;
    }
}
