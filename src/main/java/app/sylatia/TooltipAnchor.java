/*
 * Three anchor values, TARGET_START, TARGET_CENTER and TARGET_END, with ordinals 0, 1 and 2.
 */
package app.sylatia;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TooltipAnchor {
    TARGET_START,
    TARGET_CENTER,
    TARGET_END;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
