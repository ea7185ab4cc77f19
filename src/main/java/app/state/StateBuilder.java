/*
 * Base builder for StateSnapshot; build freezes the value map before subclasses create the
 * snapshot.
 */
package app.state;

import java.util.Collections;
import java.util.Map;

abstract class StateBuilder {
    abstract StateBuilder setCount(int count);
    abstract StateBuilder setValues(Map values);
    abstract Map getValues();
    abstract StateSnapshot create();

    final StateSnapshot build() {
        // The map is wrapped as an unmodifiable view, so a built snapshot cannot change values
        // through it, though the wrapped map itself stays mutable.
        setValues(Collections.unmodifiableMap(getValues()));
        return create();
    }
}
