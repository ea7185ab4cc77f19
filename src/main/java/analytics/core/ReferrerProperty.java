/*
 * Wraps a JSON block as a session property reported as the REFERRER kind.
 */
package analytics.core;

public final class ReferrerProperty extends SessionProperty {
    public ReferrerProperty(JsonBlock propertyContext) {
        super(propertyContext);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.REFERRER;
    }
}
