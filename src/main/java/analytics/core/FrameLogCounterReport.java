/*
 * JSON report that adds its fixed counter value under the key fl.frame.log.counter to the base
 * JsonBlock output.
 */
package analytics.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrameLogCounterReport
        extends JsonBlock {

    public final long counter;

    public FrameLogCounterReport(long counter) {
        this.counter = counter;
    }

    @Override // JsonBlock
    final public JSONObject toJson()
            throws JSONException {
        JSONObject j = super.toJson();
        j.put("fl.frame.log.counter", this.counter);
        return j;
    }
}
