/*
 * Snapshot of a count and a value map, built through StateBuilder, with a shared EMPTY instance.
 */
package app.state;

import java.util.HashMap;
import java.util.Map;

public abstract class StateSnapshot {
    public abstract Integer getCount();
    public abstract Map getValues();
    public static final StateSnapshot EMPTY = newBuilder().build();

    static StateBuilder newBuilder() {
        DefaultStateBuilder builder = new DefaultStateBuilder();
        // Seeding an empty HashMap keeps getValues non-null when build wraps it, so EMPTY holds an
        // empty read-only map.
        builder.setValues(new HashMap());
        return builder;
    }
}
