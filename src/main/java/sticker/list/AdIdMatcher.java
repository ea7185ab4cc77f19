/*
 * Decides whether two ad placement ids name the same ad, and derives a base id for follow-up
 * preloading. Exact equality always matches, including two nulls. Looser matching after the '#'
 * suffix is cut only applies when chain preloading is on and the cut id passes
 * AdConfig2.isStickerFeedPlacement.
 */
package sticker.list;

import app.ads2.AdConfig2;

abstract class AdIdMatcher {

    // drops everything from the first '#'
    private static String stripSuffix(String pid) {
        if (pid == null) {
            return null;
        }
        int begin = pid.indexOf('#');
        if (begin < 0) {
            return pid;
        } else {
            return pid.substring(0, begin);
        }
    }

    private static boolean isValidPid(String pid) {
        return AdConfig2.isStickerFeedPlacement(pid);
    }

    private static boolean equalsSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * With chain preloading on, "x#1" and "x#2" both cut to "x" and match only if "x" is a sticker
     * feed placement. With it off, they never match.
     */
    static boolean isSameAd(boolean isStickerFeedChainPreloadEnabled, String pidA, String pidB) {
        if (equalsSafe(pidA, pidB)) {
            return true;
        } else if (!isStickerFeedChainPreloadEnabled) {
            return false;
        } else {
            pidA = stripSuffix(pidA);
            pidB = stripSuffix(pidB);
            return isValidPid(pidA) && equalsSafe(pidA, pidB);
        }
    }

    /**
     * Returns null whenever chain preloading is off, so callers skip follow-up work. Otherwise it
     * returns the cut id, or null if that id fails the placement check.
     */
    static String extractPid(boolean isStickerFeedChainPreloadEnabled, String pid) {
        if (!isStickerFeedChainPreloadEnabled) {
            return null;
        }
        pid = stripSuffix(pid);
        if (isValidPid(pid)) {
            return pid;
        } else {
            return null;
        }
    }

}
