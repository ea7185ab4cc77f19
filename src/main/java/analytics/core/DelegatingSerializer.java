/*
 * Base for serializers that wrap another; subclasses adapt the stream and then call these methods
 * to reach next.
 */
package analytics.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DelegatingSerializer forwards to a wrapped serializer
 */
public abstract class DelegatingSerializer implements Serializer {
    protected final Serializer next;

    public DelegatingSerializer(Serializer next) {
        this.next = next;
    }

    @Override
    public void writeTo(OutputStream out, Object obj)
            throws IOException {
        // Nothing is written when next, out or obj is null, so a null object leaves the stream
        // untouched.
        if (null != this.next
                && null != out && null != obj) {
            this.next.writeTo(out, obj);
        }
    }

    @Override
    public Object readFrom(InputStream in)
            throws IOException {
        // Returns null, not an exception, when there is no wrapped serializer or no stream.
        if (null != this.next) {
            if (null != in) {
                return this.next.readFrom(in);
            }
        }
        return null;
    }

}
