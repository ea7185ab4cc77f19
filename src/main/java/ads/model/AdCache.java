/*
 * Pairs an AdWrapper with the store time supplied by the caller. Both values are fixed at
 * construction and only read afterwards, and nothing here checks age or expiry.
 */
package ads.model;

public class AdCache {
    private AdWrapper mAdWrapper;
    private long mStoreTime;

    public AdCache(AdWrapper adWrapper, long storeTime) {
        mAdWrapper = adWrapper;
        mStoreTime = storeTime;
    }

    public AdWrapper getAdWrapper() {
        return mAdWrapper;
    }

    public long getStoreTime() {
        return mStoreTime;
    }

    @Override
    public String toString() {
        return "AdCache{" +
                "mAdWrapper=" + mAdWrapper +
                ", mStoreTime=" + mStoreTime +
                '}';
    }
}
