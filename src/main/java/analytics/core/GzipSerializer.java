/*
 * Adds gzip compression around a wrapped serializer, compressing what it writes and decompressing
 * input before it reads.
 */
package analytics.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A GzipSerializer compresses underlying serialized data
 */
public final class GzipSerializer extends DelegatingSerializer {
    public GzipSerializer(Serializer next) {
        super(next);
    }

    @Override
    public final void writeTo(OutputStream out, Object o)
            throws IOException {
        if (null != out) {
            GZIPOutputStream zip = null;
            try {
                // The gzip header is written here, so even a null object, which
                // DelegatingSerializer skips, still leaves a gzip header in out.
                zip = new GZIPOutputStream(out);
                super.writeTo(zip, o);
            } finally {
                // Runs even when the wrapped write throws; a GZIPOutputStream only writes its
                // trailer once it is finished or closed.
                IoUtils.closeQuietly(zip);
            }
        }
    }

    @Override
    public final Object readFrom(InputStream in)
            throws IOException {
        GZIPInputStream zip = null;
        if (null != in) {
            try {
                zip = new GZIPInputStream(in);
                return super.readFrom(zip);
            } finally {
                IoUtils.closeQuietly(zip);
            }
        }
        return null;
    }

}
