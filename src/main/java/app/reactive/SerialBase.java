package app.reactive;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class SerialBase extends Observable implements Observer {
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
