package analytics.core;

/**
 * Kind is always REFERRER; the context is passed straight to SessionProperty.
 */
public final class ReferrerProperty extends SessionProperty {
    public ReferrerProperty(PropertyContext propertyContext) {
        super(propertyContext);
    }

    @Override
    public final PropertyKind getValue() {
        return PropertyKind.REFERRER;
    }
}
