/*
 * Renders an AdWrapper into the item's ad container and skips re-rendering when the same ad comes
 * back. The last rendered ad is remembered by hash codes, recorded in a runnable posted to the
 * container. Every renderAd call with a wrapper bumps the wrapper's load count, whether it is a
 * fresh render or a repeat. It may then start a durable cache preload for native "sl3"/"pl3"
 * placements once the count reaches the configured refresh count.
 */
package sticker.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;

import com.bratelio.sticker.R;

import log.Logger2;

/**
 * Shows a feed ad inside the item's container.
 */
public class StickerAdViewHolder extends StickerBaseViewHolder {
    /**
     * Hash codes of the last rendered AdInfo and ad object; 0 after a render with no AdInfo.
     * isLastAd compares only one of them, chosen by the chain preload flag.
     */
    private int adInfoHash;
    private int adHash;
    private ViewGroup adContainer;

    public StickerAdViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.adContainer);
    }

    /**
     * Preloads the durable cache only when all of these hold: the pid is non-empty, an AdInfo
     * exists, the pid starts with "sl3" or "pl3", the type is NATIVE, the refresh count is
     * positive, and the load count has reached it. Each failed check logs and returns.
     */
    private void forceLoadIfNeeded(AdWrapper adWrapper) {
        String pid = adWrapper.getPid();
        if (TextUtils.isEmpty(pid)) {
            Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : pid -> null");
            return;
        }
        AdInfo adInfo = adWrapper.getAdInfo();
        if (adInfo == null) {
            Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : adInfo -> null");
            return;
        }
        boolean startWithPl3OrSl3 = pid.startsWith("sl3") || pid.startsWith("pl3");
        if (!startWithPl3OrSl3) {
            Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : isNot pl3 or sl3 -> " + pid);
            return;
        }
        if (adInfo.getType() != AdType.NATIVE) {
            Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : isNotNative -> " + adWrapper.getAdInfo().getType());
            return;
        }
        long refreshCount = adInfo.getDurableCacheRefreshCount();
        if (refreshCount <= 0) {
            Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : count <= 0 -> " + refreshCount);
            return;
        }
        int currentCount = adWrapper.getLoadCount();
        Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : currentCount -> " + currentCount + " , refreshCount -> " + refreshCount);
        // Example: with refreshCount 3, a load count of 2 returns here, while 3 or more triggers
        // the preload.
        if (currentCount < refreshCount) {
            return;
        }
        Logger2.debug("StickerAdViewHolder", "checkForceLoadSL3PL3 : startLoadChildUpdateDurableCache");
        AdManager.getInstance().preloadDurableCache(adInfo);
    }

    /**
     * A null wrapper or AdInfo is never treated as a repeat. With chain preloading on, the ad
     * object's hash is compared; otherwise the AdInfo's hash is.
     */
    private boolean isLastAd(AdWrapper adWrapper) {
        if (adWrapper == null || adWrapper.getAdInfo() == null) {
            return false;
        }
        if (AdConfig2.isStickerFeedChainPreloadEnabled()) {
            return adWrapper.getAd().hashCode() == adHash;
        } else {
            return adWrapper.getAdInfo().hashCode() == adInfoHash;
        }
    }

    private void rememberAdDeferred(AdWrapper adWrapper) {
        rememberAd(adWrapper);
    }

    /**
     * Records both hashes so isLastAd works whichever way the chain preload flag is set later.
     */
    private void rememberAd(AdWrapper adWrapper) {
        if (adWrapper == null || adWrapper.getAdInfo() == null) {
            return;
        }
        adInfoHash = adWrapper.getAdInfo().hashCode();
        adHash = adWrapper.getAd().hashCode();
    }

    public void renderAd(AdWrapper adWrapper) {
        if (adWrapper == null) {
            Logger2.debug("StickerAdViewHolder", "render : null");
            return;
        }

        // On a repeat, the views are left untouched, but the call still counts as a load and may
        // refresh the durable cache.
        if (isLastAd(adWrapper)) {
            Logger2.debug("StickerAdViewHolder", "render : isLastAd -> " + adWrapper.getPid() + " ad " + adWrapper.getAd().hashCode());
            adWrapper.nextLoadCount();
            forceLoadIfNeeded(adWrapper);
            return;
        }
        Logger2.debug("StickerAdViewHolder", "render : " + adWrapper.getPid());
        // The container is cleared before the AdInfo check, so a wrapper without info leaves the
        // slot empty. It also resets the hashes so the next render is not taken as a repeat.
        adContainer.removeAllViews();

        AdInfo adInfo = adWrapper.getAdInfo();
        if (adInfo == null) {
            adInfoHash = 0;
            adHash = 0;
            return;
        }

        AdRenderer.renderInto(adContainer.getContext(), adContainer, null, adWrapper, adInfo.getPid());
        // The hashes are set only when the posted runnable runs. A renderAd call that arrives
        // before then is not seen as a repeat and renders again.
        adContainer.post(() -> rememberAdDeferred(adWrapper));
        adWrapper.nextLoadCount();
        forceLoadIfNeeded(adWrapper);
    }

}
