/*
 * Renders an ad wrapper into the holder's container and avoids re-rendering when the same ad is
 * bound again. renderAd remembers hashes of the last ad and its AdInfo, and it bumps the wrapper's
 * load count on each bind, whether the ad is rendered or reused. checkForceLoad then asks
 * AdManager to preload the durable cache once a native sl3 or pl3 placement reaches its refresh
 * count. AdLoadSession wrappers skip the same-ad check and are always rendered again.
 */
package app.pack.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.R;

import ads.manager.AdManager;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;

import log.Logger2;

import vungle.AdLoadSession;

public class AdPackViewHolder extends BasePackViewHolder {

    private ViewGroup adContainer;
    /**
     * Hashes recorded by rememberAd; isLastAd compares against one or the other depending on
     * AdConfig2.
     */
    private int lastAdHash;
    private int lastAdInfoHash;

    public AdPackViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }

    public void renderAd(AdWrapper adWrapper) {
        // The reuse check needs a non-empty container, so the first bind of a holder always
        // renders.
        if (!(adWrapper instanceof AdLoadSession)) {
            if (adWrapper == null) {
                Logger2.debug("PackAdViewHolder", "render : null");
                return;
            }
            if (adContainer.getChildCount() > 0) {
                if (isLastAd(adWrapper)) {
                    Logger2.debug("PackAdViewHolder", "render : isLastAd -> " + adWrapper.getPid() + " ad " + adWrapper.getAd().hashCode());
                    adWrapper.nextLoadCount();
                    checkForceLoad(adWrapper);
                    return;
                }
            }
        }

        adContainer.removeAllViews();
        AdInfo adInfo = adWrapper.getAdInfo();
        // The container is already emptied, so a wrapper without AdInfo leaves the slot blank and
        // does not count as a load.
        if (adInfo == null) {
            return;
        }

        AdRenderer.renderInto(adContainer.getContext(), adContainer, null, adWrapper, adInfo.getPid());
        rememberAd(adWrapper);
        adWrapper.nextLoadCount();

        checkForceLoad(adWrapper);
    }

    /**
     * Every check must pass before preloading. Example: with a refreshCount of 3, a load count of
     * 2 returns here, and a count of 3 or more starts the durable cache preload. A refresh count
     * of zero or less turns the preload off.
     */
    private void checkForceLoad(AdWrapper adWrapper) {
        String pid = adWrapper.getPid();
        if (TextUtils.isEmpty(pid)) {
            Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : pid -> null");
            return;
        }
        AdInfo adInfo = adWrapper.getAdInfo();
        if (adInfo == null) {
            Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : adInfo -> null");
            return;
        }
        if (!pid.startsWith("sl3") && !pid.startsWith("pl3")) {//只处理sl3pl3广告位
            Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : isNot pl3 or sl3 -> " + pid);
            return;
        }
        if (adInfo.getType() != AdType.NATIVE) {
            Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : isNotNative -> " + adWrapper.getAdInfo().getType());
            return;
        }

        long refreshCount = adInfo.getDurableCacheRefreshCount();
        if (refreshCount <= 0) {
            Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : count <= 0 -> " + refreshCount);
            return;
        }
        int currentCount = adWrapper.getLoadCount();
        Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : currentCount -> " + currentCount + " , refreshCount -> " + refreshCount);
        if (currentCount < refreshCount) {
            return;
        }
        Logger2.debug("PackAdViewHolder", "checkForceLoadSL3PL3 : startLoadChildUpdateDurableCache");
        AdManager.getInstance().preloadDurableCache(adInfo);
    }

    //是否是最后展示的item
    private boolean isLastAd(AdWrapper adWrapper) {
        if (adWrapper == null || adWrapper.getAdInfo() == null) return false;
        // With chain preload enabled the ad object's hash decides; otherwise the AdInfo hash
        // decides, so a new ad on the same AdInfo counts as the last ad only in the second mode.
        if (AdConfig2.isStickerFeedChainPreloadEnabled()) {
            return adWrapper.getAd().hashCode() == this.lastAdHash;
        }
        return adWrapper.getAdInfo().hashCode() == this.lastAdInfoHash;
    }

    private void rememberAd(AdWrapper adWrapper) {
        if (adWrapper == null || adWrapper.getAdInfo() == null) return;
        this.lastAdInfoHash = adWrapper.getAdInfo().hashCode();
        this.lastAdHash = adWrapper.getAd().hashCode();
    }
}
