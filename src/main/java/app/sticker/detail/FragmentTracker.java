/*
 * Keeps a set of normalized tags for certain fragments and dialogs that are open, so a listener
 * learns when the first one appears and when all are gone. Fragments enter and leave through
 * lifecycle callbacks that map them to fixed tags, while setDismissTag only wires a dialog's
 * dismissal to untrack. Only tags the remote config matches get stored. Adding the first tag calls
 * onFirstAdded after cancelling the idle timer, and removing the last tag triggers that timer,
 * whose action calls onEmpty.
 */
package app.sticker.detail;

import ui.sendshare.SendShareDialog;

import app.config2.RemoteConfigLoader;

import app.sticker2.DebouncedTrigger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment;
import com.bratelio.sticker.moudle.detail.StickerDetailSheet;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import bookmark.BookmarkCreateDialog;
import bookmark.BookmarkSelectDialog;

import app.pack.share.ChoiceBottomSheet;
import app.pack.share.ShareToFriendDialog;

final class FragmentTracker {

    // #注入依赖
    interface IdleListener {
        void onFirstAdded();

        void onEmpty();
    }

    private final IdleListener callbacks;
    /**
     * Holds normalized tags only, one entry per tag however many fragments of that kind are open,
     * so detaching any one of them removes the entry.
     */
    private final Set tags = new HashSet();
    // #闲置计时器，连接配置表
    private final DebouncedTrigger idleTimer;

    FragmentTracker(IdleListener listener) {
        this.callbacks = listener;
        // The delay is a lambda, so the refresh time is read from remote config each time the
        // trigger asks for it, not once here.
        this.idleTimer = new DebouncedTrigger(
                this::onIdle,
                () -> RemoteConfigLoader.getInstance().getStickerBannerRefreshTime());
    }

    // #tagOf并不真的能够获得tag
    // #这仅仅是在特定的预设界面时获得tag
    static String tagOf(Fragment fragment) {
        return classifyFragment(fragment);
    }

    // #当弹窗退出后，使用这个函数，这样将不再继续追踪
    private void onDialogDismissed(String tag, DialogInterface dialog) {
        FragmentTracker.this.untrack(tag);
    }

    private void onIdle() {
        this.callbacks.onEmpty();
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device language; for example
     * "  Download " becomes "download", while whitespace-only input gives null.
     */
    private static String normalizeTag(String tag) {
        if (tag == null) return null;
        String normalized = tag.trim().toLowerCase(Locale.US);
        return !TextUtils.isEmpty(normalized) ? normalized : null;
    }

    // #把界面分类，返回tag
    // #这个值会与配置中的值对比，判断是否追踪
    private static String classifyFragment(Fragment fragment) {
        // #分类StickerDetailSheet，返回下载贴纸
        if (fragment instanceof StickerDetailSheet) {
            return "download";
        }
        if (fragment instanceof LoadingWithTitleFragment) {
            return "loading_title";
        }
        // #BookmarkSelectDialog，返回bookmark选择
        if (fragment instanceof BookmarkSelectDialog) {
            return "collection_select";
        }
        if (fragment instanceof BookmarkCreateDialog) {
            return "collection_create";
        }
        if (fragment instanceof SendShareDialog) {
            return "share_detail";
        }
        if (fragment instanceof ShareToFriendDialog) {
            return "send";
        }
        // #三个点跳出来的菜单
        if (fragment instanceof ChoiceBottomSheet) {
            return "more_menu";
        }
        // Checks run top to bottom and the first instanceof match wins; any other fragment gets
        // null, which the lifecycle callbacks skip.
        return null;
    }

    void setDismissTag(Dialog dialog, String tag) {
        if (dialog == null)
            return;
        String normalized = FragmentTracker.normalizeTag(tag);
        // A Dialog keeps one dismiss listener, so this replaces any set earlier; a null or blank
        // tag makes the later untrack do nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FragmentTracker.this.onDialogDismissed(normalized, dialog);
            }
        });
    }

    // #在FM的生命周期对某些界面进行分类并追踪
    FragmentManager.FragmentLifecycleCallbacks createLifecycleCallbacks() {
        return new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
                String tag = FragmentTracker.tagOf(fragment);
                if (tag != null) {
                    FragmentTracker.this.track(tag);
                }
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment fragment) {
                String tag = FragmentTracker.tagOf(fragment);
                if (tag != null) {
                    FragmentTracker.this.untrack(tag);
                }
            }
        };
    }

    boolean hasTrackedTags() {
        return !this.tags.isEmpty();
    }

    void untrack(String tag) {
        String untrackTag = FragmentTracker.normalizeTag(tag);
        // remove returns false for an absent tag, so the timer fires only when this call empties a
        // non-empty set.
        if (!TextUtils.isEmpty(untrackTag) && this.tags.remove(untrackTag) && this.tags.isEmpty()) {
            this.idleTimer.trigger();
        }
    }

    void track(String tag) {
        String trackTag = FragmentTracker.normalizeTag(tag);
        // Blank or unmatched tags return before the timer is touched, so they neither cancel it
        // nor count toward the set.
        if (TextUtils.isEmpty(trackTag) || !isTrackable(trackTag))
            return;
        this.idleTimer.cancel();
        // Example: with an empty set, track("download") makes size 1 and calls onFirstAdded; a
        // later track("send") makes size 2 and calls nothing.
        if (this.tags.add(trackTag) && this.tags.size() == 1) {
            this.callbacks.onFirstAdded();
        }
    }

    void clearTags() {
        // Empties the set without calling onEmpty; the timer is reset rather than triggered.
        this.tags.clear();
        this.idleTimer.reset();
    }

    void stopTimer() {
        this.idleTimer.pause();
    }

    boolean tryIdle() {
        return this.idleTimer.start(this.tags.isEmpty());
    }

    boolean isTrackable(String tag) {
        String trackableTag = FragmentTracker.normalizeTag(tag);
        if (TextUtils.isEmpty(trackableTag))
            return false;
        // Which classified screens are really tracked is decided by this remote config match, not
        // by classifyFragment alone.
        return RemoteConfigLoader.getInstance().matchStickerBanner(trackableTag);
    }
}
