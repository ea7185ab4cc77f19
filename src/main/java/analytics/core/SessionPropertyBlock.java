/*
 * Writes a two-level map of session properties into the fl.session.property JSON field, with one
 * nested object per outer key.
 */
package analytics.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionPropertyBlock extends JsonBlock {
    public final Map sessionProperties;

    public SessionPropertyBlock(Map sessionProperties) {
        // Only the outer map is copied; the inner maps are still shared with the caller.
        this.sessionProperties = new HashMap(sessionProperties);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject result = super.toJson();
        JSONObject jSONObject = new JSONObject();
        JSONObject json = new JSONObject();
        if (this.sessionProperties != null) {
            for (Map.Entry entry : (Set<Map.Entry>) this.sessionProperties.entrySet()) {
                // Each outer key gets its own object holding all of its inner entries;
                // an empty inner map yields an empty object.
                json = new JSONObject();
                // Outer values must be maps with string keys. For example, {s:{k:1}} is written as
                // {s:{k:1}}.
                for (Map.Entry entry2 : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                    JSONObject json2 = json;
                    json2.put((String) entry2.getKey(), entry2.getValue());
                    json = json2;
                }
                jSONObject.put((String) entry.getKey(), json);
            }
        }
        // Written even when there are no properties, as an empty object.
        result.put("fl.session.property", jSONObject);
        return result;
    }
}
