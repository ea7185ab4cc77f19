/*
 * Wraps a JSON block as a session property reported as the REPORTED_ID kind.
 */
package analytics.core;

public final class ReportedIdProperty extends SessionProperty {
    public ReportedIdProperty(JsonBlock propertyContext) {
        super(propertyContext);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.REPORTED_ID;
    }
}
