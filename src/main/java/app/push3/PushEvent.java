/*
 * Names five push-related events, each carrying an int code equal to its ordinal (0 to 4) and a
 * string label. The labels mix camel case with the capitalized AppInit.
 */
package app.push3;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PushEvent {
    ON_NEW_TOKEN(0, "onNewToken"),
    ABTEST(1, "abtest"),
    UPID(2, "upid"),
    APP_INIT(3, "AppInit"),
    RC_CONTENT_LANG_CHANGED(4, "rcContentLangChanged");

    /**
     * Built once at class load from values(), so entries keep declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final String label;

    PushEvent(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getLabel() {
        return this.label;
    }
}
