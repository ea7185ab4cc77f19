package analytics.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object to a stream and reads it back.
 */
public interface Serializer {
    void writeTo(OutputStream out, Object obj) throws IOException;

    Object readFrom(InputStream in) throws IOException;
}
