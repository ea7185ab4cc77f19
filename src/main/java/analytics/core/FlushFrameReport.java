/*
 * JSON report adding a flush frame code and reason to the base JsonBlock output.
 */
package analytics.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlushFrameReport extends JsonBlock {

    public int             flushFrameCode;
    public String          flushFrameReason;

    public FlushFrameReport(int code, String flushFrameReason) {
        this.flushFrameCode = code;
        this.flushFrameReason = flushFrameReason;
    }

    @Override // JsonBlock
    final public JSONObject toJson()
            throws JSONException {
        JSONObject j = super.toJson();
        // Under org.json, putting a null value removes that key, so a null reason is left out of
        // the output.
        j.put("fl.flush.frame.code", this.flushFrameCode);
        j.put("fl.flush.frame.reason", this.flushFrameReason);
        return j;
    }
}
