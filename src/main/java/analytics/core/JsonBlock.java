package analytics.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block of report fields; subclasses add their fields to the object this builds.
 */
public abstract class JsonBlock {
    public JSONObject toJson() throws JSONException {
        return new JSONObject();
    }
}
