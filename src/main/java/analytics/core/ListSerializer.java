/*
 * Serializes a list as a four-byte big-endian element count followed by each element written by
 * elementSerializer, and reads the same layout back into an ArrayList.
 */
package analytics.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListSerializer is a serializer of lists
 */
public final class ListSerializer implements Serializer {
    Serializer elementSerializer;

    public ListSerializer(Serializer elementSerializer) {
        this.elementSerializer = elementSerializer;
    }

    @Override
    public final void writeTo(OutputStream out, Object obj)
            throws IOException {
        List list = (List) obj;
        if (null != out) {
            ListWriterStream elementStream = new ListWriterStream(this, out);
            // A null list is written as count 0 with no elements.
            int length = null != list ? list.size() : 0;
            elementStream.writeInt(length);
            for (int i = 0; i < length; i++) {
                // Elements go straight to out; DataOutputStream does not buffer, so the count
                // bytes already precede them.
                this.elementSerializer.writeTo(out, list.get(i));
            }
            elementStream.flush();
        }
    }

    @Override
    public final Object readFrom(InputStream in)
            throws IOException {
        if (null == in) {
            return null;
        }
        ListReaderStream elementStream = new ListReaderStream(this, in);
        int length = elementStream.readInt();
        List result = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            Object o = this.elementSerializer.readFrom(in);
            // A null element, which DelegatingSerializer returns when it has no wrapped
            // serializer, aborts the whole read with IOException.
            if (null == o) {
                throw new IOException("Missing record.");
            }
            result.add(o);
        }
        return result;
    }

}
