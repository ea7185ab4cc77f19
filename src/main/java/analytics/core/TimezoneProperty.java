package analytics.core;

/**
 * Kind is always TIMEZONE; the context is passed straight to SessionProperty.
 */
public final class TimezoneProperty extends SessionProperty {
    public TimezoneProperty(TimezoneContext timeZoneContext) {
        super(timeZoneContext);
    }

    @Override
    public final PropertyKind getValue() {
        return PropertyKind.TIMEZONE;
    }
}
