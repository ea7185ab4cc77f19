/*
 * DataInputStream used by ListSerializer to read the list count; its close does nothing, so the
 * caller's stream stays open.
 */
package analytics.core;

import java.io.DataInputStream;
import java.io.InputStream;

final class ListReaderStream extends DataInputStream implements AutoCloseable {
    final ListSerializer owner;

    ListReaderStream(ListSerializer owner, InputStream in) {
        super(in);
        this.owner = owner;
    }

    // Leaves the underlying stream open
    @Override
    public final void close() {
    }
}
