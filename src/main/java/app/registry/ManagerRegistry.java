/*
 * Process-wide registry of ten UI-side collaborators, one slot per field, filled by setters and
 * read by getters. getInstance creates the single instance lazily with double-checked locking.
 * Every slot starts null, and its getter returns null until the matching setter has run; setting a
 * slot again replaces the earlier value. uploadManager and observerManager share the TextCallback
 * type but are separate slots.
 */
package app.registry;

import app.ui2.BitmapProcessor;
import app.ui2.DetailAdapter;
import app.ui2.DialogShower;
import app.ui2.DismissableDialog;
import app.ui2.ExportHost;
import app.ui2.FilePickerShower;
import app.ui2.ShareListener;
import app.ui2.SizeProvider;
import app.ui2.TextCallback;

public class ManagerRegistry {
    /**
     * volatile makes the fully constructed instance visible to threads that skip the synchronized
     * block in getInstance.
     */
    private static volatile ManagerRegistry instance;

    private ExportHost syncManager;
    private ShareListener eventHandler;
    private DetailAdapter monitorManager;
    private DismissableDialog downloadManager;
    private FilePickerShower policyManager;
    private TextCallback uploadManager;
    private DialogShower scheduler;
    private BitmapProcessor sessionManager;
    private SizeProvider sessionCache;
    private TextCallback observerManager;

    public static ManagerRegistry getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ManagerRegistry.class) {
                if (instance == null) {
                    instance = new ManagerRegistry();
                }
            }
        }
        return instance;
    }

    public BitmapProcessor getSessionManager() {
        return sessionManager;
    }

    public TextCallback getUploadManager() {
        return uploadManager;
    }

    public TextCallback getObserverManager() {
        return observerManager;
    }

    public DismissableDialog getDownloadManager() {
        return downloadManager;
    }

    public DialogShower getScheduler() {
        return scheduler;
    }

    public ShareListener getEventHandler() {
        return eventHandler;
    }

    public SizeProvider getSessionCache() {
        return sessionCache;
    }

    public FilePickerShower getPolicyManager() {
        return policyManager;
    }

    public DetailAdapter getMonitorManager() {
        return monitorManager;
    }

    public ExportHost getSyncManager() {
        return syncManager;
    }

    /**
     * Setters and getters are plain field accesses with no locking or null checks, so passing null
     * empties the slot.
     */
    public void setSessionManager(BitmapProcessor sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setUploadManager(TextCallback uploadManager) {
        this.uploadManager = uploadManager;
    }

    public void setObserverManager(TextCallback observerManager) {
        this.observerManager = observerManager;
    }

    public void setDownloadManager(DismissableDialog downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setScheduler(DialogShower scheduler) {
        this.scheduler = scheduler;
    }

    public void setEventHandler(ShareListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setSessionCache(SizeProvider sessionCache) {
        this.sessionCache = sessionCache;
    }

    public void setPolicyManager(FilePickerShower policyManager) {
        this.policyManager = policyManager;
    }

    public void setMonitorManager(DetailAdapter monitorManager) {
        this.monitorManager = monitorManager;
    }

    public void setSyncManager(ExportHost syncManager) {
        this.syncManager = syncManager;
    }
}
