/*
 * Takes one child's startLoad outcome and drives the StartLoadTask's latch and holder. A success
 * that completes the tracker stores the ad and releases every waiter, while a success that does
 * not complete it only counts down by one and stores nothing. A failure releases waiters only when
 * it completes the tracker, and otherwise leaves the count unchanged.
 */
package ads.manager;

import com.bratelio.sticker.utils.ThreadUtils;

import ads.model.AdInfo;
import ads.model.AdWrapper;

import ads2.AdLoadException;

class LoadListener implements AdManager.AdLoadListener {
    final StartLoadTask task;
    final AdManager.CompletionTracker tracker;
    final ThreadUtils.Latch latch;
    final ThreadUtils.ValueHolder holder;

    LoadListener(StartLoadTask task, AdManager.CompletionTracker completionTracker, ThreadUtils.Latch latch, ThreadUtils.ValueHolder holder) {
        this.task = task;
        this.tracker = completionTracker;
        this.latch = latch;
        this.holder = holder;
    }

    @Override
    public void onAdRewarded(AdInfo info, AdWrapper ad, boolean preload) {
        if (!AdManager.CompletionTracker.tryComplete(tracker, info, true)) {
            latch.countDown();
        } else {
            holder.setValue(ad);
            latch.countDownAll();
        }
    }

    @Override
    public void onLoadResult(AdInfo info, boolean preload, AdLoadException exception) {
        if (AdManager.CompletionTracker.tryComplete(tracker, info, false)) {
            latch.countDownAll();
        }
    }
}
