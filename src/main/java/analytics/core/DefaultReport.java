/*
 * JsonBlock whose toJson adds no fields, returning exactly what the base JsonBlock produces.
 */
package analytics.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultReport extends JsonBlock {

    @Override // JsonBlock
    final public JSONObject toJson()
            throws JSONException {
        return super.toJson();
    }
}
