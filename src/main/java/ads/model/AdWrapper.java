/*
 * Holds a loaded ad object together with the AdInfo it was requested for. It adds thread-safe
 * one-shot flags for loaded, shown and clicked, plus a running load counter. The getters delegate
 * to the AdInfo and return fallback values while none is set.
 */
package ads.model;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import event.Event;

public class AdWrapper extends Event {

    protected Object ad;
    protected AdInfo adInfo;
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean shown = new AtomicBoolean(false);
    private AtomicBoolean clicked = new AtomicBoolean(false);

    private AtomicInteger loadCount = new AtomicInteger(0);

    public static AdWrapper create() {
        return new AdWrapper();
    }

    /**
     * Increments and then returns the new count, so the first call gives 1.
     */
    public int nextLoadCount() {
        return loadCount.addAndGet(1);
    }

    /**
     * compareAndSet makes only the first call return true; later calls, from any thread, get
     * false. markLoaded and markShown work the same way.
     */
    public boolean markClicked() {
        return clicked.compareAndSet(false, true);
    }

    public boolean markLoaded() {
        return loaded.compareAndSet(false, true);
    }

    public boolean markShown() {
        return shown.compareAndSet(false, true);
    }

    public Object getAd() {
        return ad;
    }

    public String getAdId() {
        // Returns the literal no when adInfo is unset, as do the unit id, level and pid getters.
        return adInfo == null ? "no" : adInfo.getAdId();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getUnitId() {
        return adInfo == null ? "no" : adInfo.getUnitId();
    }

    public int getLoadCount() {
        return loadCount.get();
    }

    public String getLevel() {
        return adInfo == null ? "no" : adInfo.getLevel();
    }

    public String getPid() {
        return adInfo == null ? "no" : adInfo.getPid();
    }

    /**
     * The ad's 1-based position in its parent, or 0 when no AdInfo is set.
     */
    public int getWeight() {
        return adInfo == null ? 0 : adInfo.getPosition();
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
