/*
 * Keeps an insertion-ordered map of entries keyed by request code; notifyResult looks up the entry
 * for a code, hands it to z_2.a and returns null.
 */
package app.autofill;

import androidx.appcompat.app.z_2;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class ResultRegistry {
    private final Map entries = (Map) (new LinkedHashMap());

    public final Map getEntries() {
        return this.entries;
    }

    public final Unit notifyResult(int requestCode, String data) {
        // requestCode is boxed to an Integer key; an absent code passes null to z_2.a.
        z_2.a(this.entries.get(requestCode));
        return null;
    }
}
