/*
 * Lists four phases, START, CONTINUE, DELETE and END, in that declaration order.
 */
package app.swipe.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SwipePhase {
    START,
    CONTINUE,
    DELETE,
    END;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
