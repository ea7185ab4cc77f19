/*
 * Describes either one ad placement parsed from a colon-separated id, or a parent that groups such
 * placements under one pid. parse splits the id into provider, type with an optional variant, and
 * unit id, derives a render type, then swaps in a provider-specific subclass. parseArray builds a
 * parent from a JSON array, applies per-entry options to each valid child and gives every child
 * the parent's request id. addChild numbers children by position and copies the latest child's
 * identity fields onto the parent. equals and hashCode key parents by pid and children by ad id,
 * and addChild relies on this to replace duplicates.
 */
package ads.model;

import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads2.AdConfig2;
import app.ads3.AdmobAdInfo;
import ads.util.AdHelper;
import ads.nativead.NativeAdAdapter;
import event.Event;
import log.Logger2;
import ads.mintegral.MintegralAdInfo;
import ads.pangle.PangleAdInfo;
import vungle.VungleAdInfo;

public class AdInfo extends Event {
    private String mPid;

    /**
     * Stays UNKNOWN, like the type below, unless parse finds exactly three id segments.
     */
    private AdProvider mProvider = AdProvider.UNKNOWN;
    private AdType mType = AdType.UNKNOWN;
    protected BannerSize mBannerSize = BannerSize.BANNER;
    protected NativeStyle mNativeStyle = NativeStyle.ICON;
    /**
     * True unless parse reads an explicit native variant such as N_P.
     */
    protected boolean mNativeDefault = true;
    protected String mUnitId;
    protected boolean mEnable = true;
    protected boolean mEnablePreload = true;
    protected boolean mEnablePAM = false;
    protected String PAMUserGroupKey = "";
    protected boolean mIsParent = false;
    /**
     * Children in insertion order, filled only through addChild; each child's mWeight is the list
     * size right after it was added.
     */
    protected List<AdInfo> mAdInfos = new ArrayList<>();
    /**
     * Is -1 until parseArray reads the delay key, which defaults to 0 there; getMaxLoadingTime
     * adds this to the timeout.
     */
    protected long mDelayTime = -1;
    protected long mDurableCacheRefreshCount = 0;
    /**
     * X by default, P for parents built by parseArray, and the w key (default N) for their
     * children.
     */
    protected String mLevel = "X";
    protected int mWeight = 0;
    private String mAdId;
    /**
     * Replaced by AdConfig2.getDefaultTimeout() once parse succeeds, and by the timeout key in
     * parseArray.
     */
    private long mTimeout = 10000L;
    private String mRenderType;
    /**
     * Set by parse for a three-segment id and by addChild on a parent; a parent that never got a
     * child stays false.
     */
    private boolean mValid;
    private String mRequestId;

    protected AdInfo() {
    }

    // id format: provider:type[_variant]:unitId
    public static AdInfo parse(String pid, String adId) {
        AdInfo adInfo = new AdInfo();
        adInfo.mPid = pid;
        try {
            if (!StringUtils.isEmpty(adId)) {
                adInfo.mAdId = adId;
                String[] codes = adId.split(":");
                // Any id without exactly three segments returns the base object with mValid false.
                // Example: A:B:u1 has a one-part type, so the type is BANNER, mBannerSize keeps
                // its default BANNER and the render type becomes A:B_B.
                if (codes.length == 3) {
                    adInfo.mProvider = AdProvider.fromCode(codes[0]);
                    String[] types = codes[1].split("_");
                    // Only a two-part type carries a variant. X:N_P:u1 gives NATIVE with style
                    // POSTER and clears mNativeDefault; for types other than banner and native the
                    // variant is ignored.
                    if (types.length == 2) {
                        adInfo.mType = AdType.fromCode(types[0]);
                        switch (adInfo.mType) {
                            case BANNER:
                                adInfo.mBannerSize = BannerSize.fromCode(types[1]);
                                break;
                            case NATIVE:
                                adInfo.mNativeStyle = NativeStyle.fromCode(types[1]);
                                adInfo.mNativeDefault = false;
                                break;
                        }
                    } else {
                        // Also reached for three or more underscore parts, where the whole
                        // segment, underscores included, is passed to AdType.fromCode.
                        adInfo.mType = AdType.fromCode(codes[1]);
                    }

                    adInfo.mUnitId = codes[2];
                    // Banner and native render types are rebuilt from the resolved enum codes, so
                    // defaults show explicitly: X:N:u1 gives X:N_I.
                    if (adInfo.mType == AdType.BANNER) {
                        adInfo.mRenderType = codes[0] + ":B_" + adInfo.getBannerSize().getCode();
                    } else if (adInfo.mType == AdType.NATIVE) {
                        adInfo.mRenderType = codes[0] + ":N_" + adInfo.getNativeStyle().getCode();
                    } else {
                        adInfo.mRenderType = codes[0] + ":" + codes[1];
                    }

                    // The chosen subclass replaces adInfo, so the two assignments below land on
                    // the new object; providers without a case, UNKNOWN included, keep the base
                    // object.
                    switch (adInfo.getProvider()) {
                        case ADMOB:
                            adInfo = new AdmobAdInfo(adInfo);
                            break;
                        case PANGLE:
                            adInfo = new PangleAdInfo(adInfo);
                            break;
                        case MAX:
                            adInfo = new NativeAdAdapter(adInfo);
                            break;
                        case VUNGLE:
                            adInfo = new VungleAdInfo(adInfo);
                            break;
                        case MINTEGRAL:
                            adInfo = new MintegralAdInfo(adInfo);
                            break;
                        case ADX:
                            adInfo = new app.ads4.AdConfig2(adInfo);
                            break;
                    }
                    // mValid is set only here, after the swap, so an exception thrown earlier
                    // leaves the returned object invalid.
                    adInfo.mValid = true;
                    adInfo.mTimeout = AdConfig2.getDefaultTimeout();
                }
            }
        } catch (Exception e) {
            // The error is logged and the object built so far is returned, so the result is never
            // null.
            Logger2.e("AD.AdInfo", "parse error: ", e);
        }

        return adInfo;
    }

    public static AdInfo parseArray(String pid, JSONArray array) {
        // The parent gets level P and a fresh request id that every accepted child inherits.
        AdInfo parentAdInfo = new AdInfo();
        parentAdInfo.mPid = pid;
        parentAdInfo.mIsParent = true;
        parentAdInfo.mLevel = "P";
        parentAdInfo.mRequestId = UuidUtils.randomUuid();
        // A null or empty array gives a parent with no children, whose mValid stays false.
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    // An entry without an id makes getString throw and is skipped by the catch; an
                    // id that parse cannot read is dropped without a log.
                    AdInfo adInfo = parse(pid, obj.getString("id"));
                    if (adInfo.isValid()) {
                        // When a key is absent the option falls back to preload on, PAM off,
                        // enabled, the default timeout, delay 0, refresh count 0 and level N.
                        adInfo.mEnablePreload = obj.optBoolean("preload", true);
                        adInfo.mEnablePAM = obj.optBoolean("enablePAM", false);
                        adInfo.PAMUserGroupKey = obj.optString("PAMUserGroupKey", "");
                        adInfo.mEnable = obj.optBoolean("enable", true);
                        adInfo.mTimeout = obj.optLong("timeout", AdConfig2.getDefaultTimeout());
                        adInfo.mDelayTime = obj.optLong("delay", 0);
                        adInfo.mDurableCacheRefreshCount = obj.optLong("durableCacheRefreshCount", 0);
                        adInfo.mLevel = obj.optString("w", "N");
                        adInfo.mRequestId = parentAdInfo.mRequestId;
                        parentAdInfo.addChild(adInfo);
                    }
                } catch (Exception e) {
                    // malformed entries are skipped
                }
            }
        }
        return parentAdInfo;
    }

    /**
     * Unlike parseArray, sets neither level nor request id, so mLevel stays X and getRequestId
     * returns null until setRequestId is called.
     */
    public static AdInfo createParent(String pid) {
        AdInfo adInfo = new AdInfo();
        adInfo.mPid = pid;
        adInfo.mIsParent = true;
        return adInfo;
    }

    public boolean isParent() {
        return mIsParent;
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * Example: pid p1, id A:I:u1 and position 2 give p1#A:I:u1@2; a child never added to a parent
     * has weight 0.
     */
    public String cacheKey() {
        return mPid + "#" + mAdId + "@" + mWeight;
    }

    /**
     * Only a parent receiving a non-parent copies anything. It takes the child's ad id, type,
     * render type and native fields, so after several addChild calls the parent reflects the last
     * child added.
     */
    public void copyFrom(AdInfo adInfo) {
        if (adInfo == this) {
            return;
        }

        if (isParent() && !adInfo.isParent()) {
            mAdId = adInfo.getAdId();
            mType = adInfo.getType();
            mRenderType = adInfo.mRenderType;
            mNativeStyle = adInfo.mNativeStyle;
            mNativeDefault = adInfo.mNativeDefault;
        }
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void addChild(AdInfo adInfo) {
        if (adInfo == null || adInfo == this) {
            return;
        }

        // remove uses equals, so an existing child with the same ad id is dropped first and the
        // new one goes to the end. Adding a, b, then a again leaves b, a, with a at weight 2.
        mAdInfos.remove(adInfo);
        mValid = true;
        mAdInfos.add(adInfo);
        adInfo.mWeight = mAdInfos.size();
        copyFrom(adInfo);
    }

    public String getAdId() {
        return mAdId;
    }

    public List<AdInfo> getAdInfos() {
        return mAdInfos;
    }

    public BannerSize getBannerSize() {
        return mBannerSize;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public long getDurableCacheRefreshCount() {
        return mDurableCacheRefreshCount;
    }

    public String getLevel() {
        return mLevel;
    }

    /**
     * A leaf returns its own timeout. A parent returns the largest child timeout plus delay:
     * children 10000+0 and 5000+8000 give 13000. With no children, or no positive sum, it falls
     * back to its own timeout.
     */
    public long getMaxLoadingTime() {
        if (!mIsParent) {
            return mTimeout;
        } else {
            long maxTimeout = 0;
            for (AdInfo adInfo : mAdInfos) {
                long timeout = adInfo.mTimeout + adInfo.mDelayTime;
                if (timeout > maxTimeout) {
                    maxTimeout = timeout;
                }
            }
            return maxTimeout > 0 ? maxTimeout : mTimeout;
        }
    }

    public NativeStyle getNativeStyle() {
        return mNativeStyle;
    }

    public String getPamUserGroupKey() {
        return PAMUserGroupKey;
    }

    public String getPid() {
        return mPid;
    }

    public AdProvider getProvider() {
        return mProvider;
    }

    /**
     * Copy constructor for the provider subclasses. It copies identity, render type, timeout,
     * validity and request id; enable, preload, PAM, delay, level, weight and parent status start
     * from field defaults again.
     */
    protected AdInfo(AdInfo adInfo) {
        mPid = adInfo.mPid;
        mAdId = adInfo.mAdId;
        mProvider = adInfo.mProvider;
        mType = adInfo.mType;
        mUnitId = adInfo.mUnitId;
        mBannerSize = adInfo.mBannerSize;
        mNativeStyle = adInfo.mNativeStyle;
        mNativeDefault = adInfo.mNativeDefault;
        mRenderType = adInfo.mRenderType;
        mTimeout = adInfo.mTimeout;
        mValid = adInfo.mValid;
        mRequestId = adInfo.mRequestId;
    }

    public String getRenderType() {
        return mRenderType;
    }

    /**
     * Reverses a copy, so mAdInfos keeps its order, but stamps this parent's request id onto the
     * shared child objects; the last-added, highest-position child comes first.
     */
    public List getReversedAdInfos() {
        List<AdInfo> adInfos = new ArrayList<>(mAdInfos);
        for (AdInfo adInfo : adInfos) {
            adInfo.setRequestId(mRequestId);
        }
        Collections.reverse(adInfos);
        return adInfos;
    }

    /**
     * Checks this object's banner size and then recurses into the children, so a parent is true if
     * any descendant is a collapsible banner.
     */
    public boolean hasCollapsibleBanner() {
        if (mBannerSize == BannerSize.COLLAPSIBLE_BANNER) {
            return true;
        } else if (!mAdInfos.isEmpty()) {
            for (AdInfo ads : mAdInfos) {
                if (ads.hasCollapsibleBanner()) {
                    return true;
                }
            }
        }
        return false;
    }

    public AdType getType() {
        return mType;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * 1-based position of a child in its parent's list.
     */
    public int getPosition() {
        return mWeight;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "mPid='" + mPid + '\'' +
                ", mAdId='" + mAdId + '\'' +
                ", mProvider=" + mProvider +
                ", mType=" + mType +
                ", mRenderType='" + mRenderType + '\'' +
                ", mBannerSize=" + mBannerSize +
                ", mNativeStyle=" + mNativeStyle +
                ", mNativeDefault=" + mNativeDefault +
                ", mUnitId='" + mUnitId + '\'' +
                ", mEnable=" + mEnable +
                ", mEnablePreload=" + mEnablePreload +
                ", mEnablePAM=" + mEnablePAM +
                ", mAdInfos=" + mAdInfos +
                ", mIsParent=" + mIsParent +
                ", mDelayTime=" + mDelayTime +
                ", mWeight=" + mWeight +
                ", mLevel=" + mLevel +
                ", mMaxLoadingTime=" + mTimeout +
                ", mValid=" + mValid +
                '}';
    }

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isPamEnabled() {
        return mEnablePAM;
    }

    public boolean isEnablePreload() {
        return mEnablePreload;
    }

    public boolean isNativeDefault() {
        return mNativeDefault;
    }

    @Override
    public boolean equals(Object obj) {
        // Each side supplies its own key, the AdHelper.getKeyBase value of pid for a parent and
        // the ad id for a child, and the two keys are compared with equals.
        return obj instanceof AdInfo && equalityKey().equals(((AdInfo) obj).equalityKey());
    }

    private Object equalityKey() {
        if (mIsParent) {
            return AdHelper.getKeyBase(mPid);
        }
        return mAdId;
    }

    @Override
    public int hashCode() {
        // Mirrors equalityKey branch for branch, keeping hashCode consistent with equals.
        if (mIsParent) {
            return AdHelper.getKeyBase(mPid).hashCode();
        } else {
            return mAdId.hashCode();
        }
    }
}
