/*
 * Controls a join-group placeholder item in the feed. A click is stored as a preference with a
 * one-day lifetime, and shouldShowJoinGroup reads that preference back. insertPlaceholder counts
 * grid cells through the existing list and then the new list. It inserts the placeholder where the
 * count reaches the target.
 */
package app.lanrono;

import android.text.TextUtils;

import app.storage.PreferenceStore;
import app.sticker.item.AdItem;
import app.sticker.item.LanroNoItem;

import feed.items.FeedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import log.Logger2;

public abstract class LanroNoFeedHelper {
    /**
     * The lifetime passed is one day in milliseconds.
     */
    public static void markJoinClicked() {
        PreferenceStore.getInstance().putWithExpiry("wa_group_join_is_clicked", TimeUnit.DAYS.toMillis(1L), Boolean.TRUE);
    }

    public static boolean shouldShowJoinGroup() {
        return !PreferenceStore.getInstance().getBoolean("wa_group_join_is_clicked", false);
    }

    private static boolean containsPlaceholder(List list) {
        if (list == null) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((FeedItem) it.next()) instanceof LanroNoItem) {
                return true;
            }
        }
        return false;
    }

    public static boolean insertPlaceholder(String tab, List listAll, List list, int i, int spanCount) {
        Logger2.d("Feed.WA.Group", "insertFeed: " + tab + " -> srcList: " + listAll.size() + " -> newList:" + list.size() + " -> index:" + i + " -> spanCount:" + spanCount);
        if (!TextUtils.equals(tab, "new")) {
            return false;
        }
        // Only the "new" tab gets a placeholder, and none is added for a negative index, after a
        // recorded click, or when the full list already has one.
        if (i < 0 || !shouldShowJoinGroup() || containsPlaceholder(listAll)) {
            return false;
        }
        // A placeholder already in the new list counts as success without adding a second one.
        if (containsPlaceholder(list)) {
            return true;
        }
        // Target position in grid cells; ad items take a whole row.
        int targetCell = i * spanCount;
        // The loop reads a snapshot while the insert goes into listAll itself, and the method
        // returns right after inserting.
        List listAllCopy = new ArrayList<>(listAll);
        int cellCount = 0;
        // Example: index 2 with span 3 targets cell 6; for items A, B, ad, C, D the count before
        // each is 0, 1, 2, 5, 6, so the placeholder goes before D. Only an exact match inserts, so
        // an ad that jumps the count past the target skips that spot.
        for (int index = 0; index < listAllCopy.size(); index++) {
            if (cellCount == targetCell) {
                listAll.add(index, new LanroNoItem());
                return true;
            }
            if (listAllCopy.get(index) instanceof AdItem) {
                cellCount += spanCount;
            } else {
                cellCount++;
            }
        }
        // The cell count carries on from listAll, so new-list positions continue after existing
        // items; if the target is never hit exactly, nothing is inserted and false is returned.
        List listCopy = new ArrayList<>(list);
        for (int index = 0; index < listCopy.size(); index++) {
            if (cellCount == targetCell) {
                list.add(index, new LanroNoItem());
                return true;
            }
            if (listCopy.get(index) instanceof AdItem) {
                cellCount += spanCount;
            } else {
                cellCount++;
            }
        }
        return false;
    }
}
