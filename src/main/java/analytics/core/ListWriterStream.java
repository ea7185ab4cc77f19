/*
 * DataOutputStream used by ListSerializer to write the list count; its close does nothing, so the
 * caller's stream stays open.
 */
package analytics.core;

import java.io.DataOutputStream;
import java.io.OutputStream;

final class ListWriterStream extends DataOutputStream implements AutoCloseable {
    final ListSerializer owner;

    ListWriterStream(ListSerializer owner, OutputStream out) {
        super(out);
        this.owner = owner;
    }

    // Leaves the underlying stream open
    @Override
    public final void close() {
    }
}
