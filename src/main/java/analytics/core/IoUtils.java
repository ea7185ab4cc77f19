/*
 * Stream helpers for the analytics package. copy drains one stream into another in 8 KB chunks,
 * and closeQuietly closes a resource while ignoring null.
 */
package analytics.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class IoUtils {
    private IoUtils() {
    }

    /** Moves everything left in in to out; returns the number of bytes moved. */
    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Any Throwable from close is swallowed, so cleanup in a finally block cannot replace an
     * earlier exception.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
