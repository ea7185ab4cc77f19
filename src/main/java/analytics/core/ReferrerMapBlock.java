/*
 * Writes a map from referrer keys to string lists into the fl.referrer.map JSON field, dropping
 * empty strings and then any list left empty.
 */
package analytics.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReferrerMapBlock extends JsonBlock {
    public final Map referrerMap;

    public ReferrerMapBlock(Map referrerMap) {
        // A null map becomes an empty one, so toJson adds nothing beyond the base object. A
        // non-null map is kept by reference, not copied.
        if (referrerMap == null) {
            referrerMap = new HashMap();
        }
        this.referrerMap = referrerMap;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject result = super.toJson();
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) this.referrerMap.entrySet()) {
            JSONArray jSONArray = new JSONArray();
            // Values must be string lists, and null or empty strings are skipped. For example,
            // {src:[a,""], x:[""]} yields {src:[a]}.
            for (String value : (List<String>) entry.getValue()) {
                if (!TextUtils.isEmpty(value)) {
                    jSONArray.put(value);
                }
            }
            if (jSONArray.length() > 0) {
                jSONObject.put((String) entry.getKey(), jSONArray);
            }
        }
        // The field is added only when at least one key kept a value.
        if (jSONObject.length() > 0) {
            result.put("fl.referrer.map", jSONObject);
        }
        return result;
    }
}
