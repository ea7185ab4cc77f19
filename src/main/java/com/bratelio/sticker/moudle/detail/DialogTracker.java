/*
 * Keeps a set of normalized tags for the dialogs and dialog fragments that are open, and tells the
 * listener when the set grows from empty to one entry and, through idleHelper, when it empties
 * again. Fragments enter and leave through the callbacks from createFragmentCallbacks, which map a
 * fragment's class to a fixed tag. Plain dialogs only leave, through the dismiss listener set in
 * trackDialog. A tag is added only if remote config allows it. idleHelper is cancelled on each
 * allowed add and triggered when the last tag goes.
 */
package com.bratelio.sticker.moudle.detail;

import ui.sendshare.SendShareDialog;

import app.sticker2.DebouncedTrigger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.config2.RemoteConfigLoader;
import app.pack.share.PrivateShareDialog;
import app.report3.ReportBottomSheet;
import bookmark.BookmarkCreateDialog;
import bookmark.BookmarkSelectDialog;
import pack.update.ui.PackHasUpdatedDialog;
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment;

import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class DialogTracker {
    /**
     * Each tag is held once, so two open fragments of one class share an entry, and the first of
     * them to close removes it.
     */
    private final Set<String> activeTags = new HashSet<>();
    private final DialogTrackerListener callback;
    /**
     * Built with notifyAllClosed as its action and a supplier that reads getPackOpenTimes from
     * remote config.
     */
    private final DebouncedTrigger idleHelper;

    static String fragmentTag(Fragment fragment) {
        return resolveTag(fragment);
    }

    public DialogTracker(DialogTrackerListener callback) {
        this.callback = callback;
        idleHelper = new DebouncedTrigger(
                () -> notifyAllClosed(),
                () -> RemoteConfigLoader.getInstance().getPackOpenTimes());
    }

    private void onDialogDismissed(String tag, DialogInterface dialog) {
        removeTag(tag);
    }

    private void notifyAllClosed() {
        callback.onAllClosed();
    }

    /**
     * Lower-cases in Locale.US so the result does not depend on the device locale; e.g. " Report "
     * becomes "report", while null, empty or all-blank input gives null, which callers then skip.
     */
    private static String normalizeTag(String tag) {
        if (tag == null) return null;
        String lowercase = tag.trim().toLowerCase(Locale.US);
        if (TextUtils.isEmpty(lowercase)) return null;
        return lowercase;
    }

    /**
     * Checks run in this order and the first match wins; any other fragment gives null, so the
     * lifecycle callbacks ignore it.
     */
    private static String resolveTag(Fragment fragment) {
        if (fragment instanceof PackDisplayType) return "download";
        else if (fragment instanceof LoadingWithTitleFragment) return "loading_title";
        else if (fragment instanceof SendShareDialog) return "share_detail";
        else if (fragment instanceof PrivateShareDialog) return "private_share";
        else if (fragment instanceof ReportBottomSheet) return "report";
        else if (fragment instanceof BookmarkSelectDialog) return "collection_select";
        else if (fragment instanceof BookmarkCreateDialog) return "collection_create";
        else if (fragment instanceof MakePackDialogFragment) return "sticker_select";
        else if (fragment instanceof PackHasUpdatedDialog) return "pack_updated";
        else return null;
    }

    /**
     * Only the dismiss side is wired: dismissing the dialog removes the captured normalized tag.
     * This replaces any dismiss listener already set on the dialog.
     */
    public void trackDialog(Dialog dialog, String tag) {
        if (dialog == null) return;
        String normalized = normalizeTag(tag);
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(normalized, dialogInterface));
    }

    public FragmentManager.FragmentLifecycleCallbacks createFragmentCallbacks() {
        return new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void b(FragmentManager fm, Fragment f, Context context) {
                // b adds the tag for a recognised fragment class; addTag still applies the
                // remote-config check.
                String tag = fragmentTag(f);
                if (tag != null) addTag(tag);
            }

            @Override
            public void d(FragmentManager fm, Fragment f) {
                // d removes without the config check; a tag that was never added is not in the
                // set, so nothing fires.
                String tag = fragmentTag(f);
                if (tag != null) removeTag(tag);
            }
        };
    }

    public boolean hasActiveTags() {
        return !activeTags.isEmpty();
    }

    /**
     * idleHelper is triggered only when this call really removed the tag and left the set empty;
     * e.g. with {report, share_detail}, removing report triggers nothing and removing share_detail
     * then does.
     */
    public void removeTag(String tag) {
        String normalized = normalizeTag(tag);
        if (TextUtils.isEmpty(normalized)) return;
        if (activeTags.remove(normalized)) {
            if (activeTags.isEmpty()) {
                idleHelper.trigger();
            }
        }
    }

    /**
     * idleHelper is cancelled for every allowed tag, even one already present. onFirstShown fires
     * only when the set grows from zero to one entry, so a duplicate or a second distinct tag does
     * not call it.
     */
    public void addTag(String tag) {
        String normalized = normalizeTag(tag);
        if (TextUtils.isEmpty(normalized)) return;
        if (!isTagAllowed(normalized)) return;
        idleHelper.cancel();
        if (activeTags.add(normalized)) {
            if (activeTags.size() == 1) {
                callback.onFirstShown();
            }
        }
    }

    /**
     * Empties the set without calling either listener method.
     */
    public void clearTags() {
        activeTags.clear();
        idleHelper.reset();
    }

    public void resetIdle() {
        idleHelper.pause();
    }

    public boolean isIdle() {
        return idleHelper.start(activeTags.isEmpty());
    }

    /**
     * Normalizes first so raw tags may be passed; empty input is refused before remote config is
     * asked.
     */
    public boolean isTagAllowed(String tag) {
        String normalized = normalizeTag(tag);
        if (TextUtils.isEmpty(normalized)) return false;
        return RemoteConfigLoader.getInstance().matchPackDialogBanner(normalized);
    }

    public interface DialogTrackerListener {
        void onFirstShown();

        void onAllClosed();
    }
}
