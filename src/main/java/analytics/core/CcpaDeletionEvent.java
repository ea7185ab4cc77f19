/*
 * Session property that wraps a JsonBlock context and reports its kind as
 * PropertyKind.CCPA_DELETION.
 */
package analytics.core;

public final class CcpaDeletionEvent extends SessionProperty {

    public CcpaDeletionEvent(JsonBlock context) {
        super(context);
    }

    @Override
    public final PropertyKind getType() {
        return PropertyKind.CCPA_DELETION;
    }
}
