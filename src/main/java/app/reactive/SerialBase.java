package app.reactive;

import if_.c_2;
import if_.g_2;

public abstract class SerialBase extends c_2 implements g_2 {
    /**
     * Wrapping is idempotent: an already serialized instance comes back as is, so wrappers never
     * nest.
     */
    public final SerialBase toSerialized() {
        if (this instanceof SerializedSubscriber) {
            return this;
        }

        return new SerializedSubscriber(this);
    }

}
