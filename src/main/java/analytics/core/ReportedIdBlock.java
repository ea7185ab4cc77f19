/*
 * Writes reported identifiers, keyed by ReportedIdKey, plus an ad tracking flag as JSON fields on
 * top of the base block.
 */
package analytics.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportedIdBlock extends JsonBlock {
    public final Map reportedIds;
    public final boolean adTracking;

    public ReportedIdBlock(Map reportedIds, boolean adTracking) {
        // Copies the entries, so later changes to the caller's map do not alter the output.
        this.reportedIds = new HashMap(reportedIds);
        this.adTracking = adTracking;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject result = super.toJson();
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) this.reportedIds.entrySet()) {
            // Each key is written under its name() string. Both fields are added even when the map
            // is empty.
            jSONObject.put(((ReportedIdKey) entry.getKey()).name(), entry.getValue());
        }
        result.put("fl.reported.id", jSONObject);
        result.put("fl.ad.tracking", this.adTracking);
        return result;
    }
}
