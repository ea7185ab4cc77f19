/*
 * Normalizes and compares ad placement ids for the pack feed. With chain preloading off, only
 * exact matches (two nulls included) count as the same and getValidPid returns null; with it on,
 * both ids are cut at their first '#' and match when the remainders are equal and AdConfig2
 * reports them as a pack feed placement.
 */
package app.ads;

import app.ads2.AdConfig2;

abstract class AdPlacementUtils {

    static String getValidPid(boolean chainPreloadEnable, String pid) {
        if (!chainPreloadEnable) {
            return null;
        }

        pid = stripPidSuffix(pid);
        if (isValidPid(pid)) {
            return pid;
        }

        return null;
    }

    private static boolean equalsPid(String pid1, String pid2) {
        if (pid1 == null) {
            return pid2 == null;
        }

        return pid1.equals(pid2);
    }

    static boolean isSamePid(boolean chainPreloadEnable, String pid1, String pid2) {
        if (equalsPid(pid1, pid2)) {
            return true;
        }

        if (!chainPreloadEnable) {
            return false;
        }

        pid1 = stripPidSuffix(pid1);
        pid2 = stripPidSuffix(pid2);
        return isValidPid(pid1) && equalsPid(pid1, pid2);
    }

    private static boolean isValidPid(String pid) {
        return AdConfig2.isPackFeedPlacement(pid);
    }

    private static String stripPidSuffix(String pid) {
        if (pid == null) {
            return null;
        }

        // Example: "a#b#c" becomes "a"; an id without '#' is returned unchanged.
        int underscoreIdx = pid.indexOf('#');
        if (underscoreIdx < 0) {
            return pid;
        }
        return pid.substring(0, underscoreIdx);
    }
}
