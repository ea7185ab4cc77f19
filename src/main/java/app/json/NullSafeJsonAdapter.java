/*
 * Wraps another Moshi adapter so that JSON null maps to Java null and back without reaching the
 * delegate, and passes every non-null value to the delegate unchanged.
 */
package app.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * A JsonAdapter that reads and writes nulls itself and delegates everything else.
 */
public final class NullSafeJsonAdapter extends JsonAdapter {

    private final JsonAdapter delegate;

    public NullSafeJsonAdapter(JsonAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            // nextNull consumes the null token and returns null, which leaves the reader
            // positioned after it.
            return reader.nextNull();
        }
        return delegate.fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            // Writes a literal null instead of calling the delegate.
            writer.nullValue();
        } else {
            delegate.toJson(writer, value);
        }
    }

    @Override
    public String toString() {
        return delegate + ".nullSafe()";
    }

}
