/*
 * Serializes a byte array by writing its bytes raw, with no length prefix, and deserializes by
 * copying the input stream through IoUtils.copy into a ByteArrayOutputStream.
 */
package analytics.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ByteArraySerializer is a serializer of byte arrays
 */
public final class ByteArraySerializer
        implements Serializer {
    @Override
    public final void writeTo(OutputStream out, Object obj)
            throws IOException {
        // The cast comes before the null checks, so a non-array object throws ClassCastException;
        // a null out or a null array writes nothing.
        byte[] data = (byte[]) obj;
        if (null != out) {
            if (null != data) {
                out.write(data, 0, data.length);
            }
        }
    }

    @Override
    public final Object readFrom(InputStream in)
            throws IOException {
        if (null == in) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        IoUtils.copy(in, data);
        return data.toByteArray();
    }
}
