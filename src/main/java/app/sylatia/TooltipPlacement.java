/*
 * Two placement values: AUTO at ordinal 0 and ABOVE at ordinal 1.
 */
package app.sylatia;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TooltipPlacement {
    AUTO,
    ABOVE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
