/*
 * Wraps a JSON block as a session property reported as the TIMEZONE kind.
 */
package analytics.core;

public final class TimezoneProperty extends SessionProperty {
    public TimezoneProperty(JsonBlock timeZoneContext) {
        super(timeZoneContext);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.TIMEZONE;
    }
}
