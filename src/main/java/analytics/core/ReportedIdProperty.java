package analytics.core;

/**
 * Kind is always REPORTED_ID; the context is passed straight to SessionProperty.
 */
public final class ReportedIdProperty extends SessionProperty {
    public ReportedIdProperty(PropertyContext propertyContext) {
        super(propertyContext);
    }

    @Override
    public final PropertyKind getValue() {
        return PropertyKind.REPORTED_ID;
    }
}
