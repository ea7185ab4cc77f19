/*
 * Static helpers that keep two per-target values in a TargetInfo's extras: whether an online
 * sticker was viewed, and the wall-clock time it first appeared. Each public method forwards to a
 * private one that tolerates a null target or null extras. In that case reads give not viewed and
 * time 0, and writes are skipped.
 */
package app.sticker.shower;

import event.Event;

import app.target.TargetInfo;

public abstract class StickerViewTracker {
    public static final boolean isViewed(TargetInfo targetInfo) {
        return hasViewedExtra(targetInfo);
    }

    public static final long getFirstAppearTime(TargetInfo targetInfo) {
        return readFirstAppearTime(targetInfo);
    }

    public static final void markViewed(TargetInfo targetInfo) {
        writeViewed(targetInfo);
    }

    public static final void markFirstAppear(TargetInfo targetInfo) {
        writeFirstAppearTime(targetInfo);
    }

    private static final boolean hasViewedExtra(TargetInfo targetInfo) {
        Event targetExtras;
        // Presence of the key alone counts as viewed; the stored value is not read.
        return targetInfo != null && (targetExtras = targetInfo.getTargetExtras()) != null && targetExtras.hasExtra("ONLINE_STICKER_EXTRA_VIEWED_KEY");
    }

    private static final long readFirstAppearTime(TargetInfo targetInfo) {
        Event targetExtras;
        return (targetInfo == null || (targetExtras = targetInfo.getTargetExtras()) == null) ? 0L : targetExtras.getLongExtra("ONLINE_STICKER_EXTRA_FIRST_APPEAR_KEY", 0L);
    }

    private static final void writeViewed(TargetInfo targetInfo) {
        Event targetExtras;
        if (targetInfo == null || (targetExtras = targetInfo.getTargetExtras()) == null) {
            return;
        }
        targetExtras.putExtra("ONLINE_STICKER_EXTRA_VIEWED_KEY", true);
    }

    private static final void writeFirstAppearTime(TargetInfo targetInfo) {
        Event targetExtras;
        if (targetInfo == null || (targetExtras = targetInfo.getTargetExtras()) == null) {
            return;
        }
        // Each call overwrites the stored time with the current milliseconds, and nothing here
        // keeps an earlier value.
        targetExtras.putExtra("ONLINE_STICKER_EXTRA_FIRST_APPEAR_KEY", System.currentTimeMillis());
    }
}
