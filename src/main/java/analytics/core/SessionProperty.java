package analytics.core;

/**
 * A session property: a kind and the block of fields it carries.
 */
public abstract class SessionProperty {
    public final JsonBlock context;

    public SessionProperty(JsonBlock context) {
        this.context = context;
    }

    public abstract PropertyKind getType();
}
