/*
 * Lists six stages of the join flow, with a cached entries list built from values().
 */
package app.groupjoin.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JoinStep {
    CREATE,
    PREPARE,
    CONNECT,
    SUCCESS_CANCEL,
    SUCCESS_ADDED,
    FAIL;
    private static final EnumEntries<JoinStep> entries = EnumEntriesKt.enumEntries(values());
}
