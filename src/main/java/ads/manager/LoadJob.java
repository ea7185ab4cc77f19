/*
 * Runs one delayed child load for a StartLoadTask. When it runs, it skips if the shared
 * CompletionTracker has already completed. Otherwise it adds its listener to the shared results
 * list, which StartLoadTask later passes to releaseListeners, and calls the manager's startLoad on
 * this thread.
 */
package ads.manager;

import ads.model.AdInfo;

import log.Logger2;

import java.util.List;

class LoadJob extends AdManager.AdTask {
    final StartLoadTask task;
    final AdManager.CompletionTracker tracker;
    final AdInfo info;
    final List results;
    final AdManager.AdLoadListener listener;

    LoadJob(StartLoadTask task, AdManager.CompletionTracker tracker, AdInfo info, List results, AdManager.AdLoadListener listener) {
        this.task = task;
        this.tracker = tracker;
        this.info = info;
        this.results = results;
        this.listener = listener;
    }

    @Override
    public void execute() {
        try {
            if (AdManager.CompletionTracker.isCompleted(tracker)) {
                Logger2.info(AdManager.TAG, "load cancel: " + info.getPid() + "-" + info.getUnitId() + "; " + info.getAdId());
                return;
            }
            results.add(listener);
            AdManager.callStartLoad(task.manager, info, task.preload, listener);
        } catch (Exception e) {
            Logger2.error(AdManager.TAG, "load pid:" + info.getPid() + "-" + info.getUnitId() + " pos:" + info.getPosition(), e);
        }
    }
}
