package ads.render.v2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.utils.ActivityUtils;
import com.calrolin.common.utils.ThreadUtils;

import ads.pangle.PangleAdInfoImpl;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Shows a Pangle rewarded ad. The reward comes back as the loader's event 1.
 */
public class RewardedRendererV2 extends AdPresenter {
    private static final String TAG = "AD.Render.RewardedRendererV2";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof PangleAdInfoImpl && ad.getAd() instanceof PAGRewardedAd;
    }

    /**
     * Shows the ad over a live Activity, on the main thread; any other context shows nothing.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        ThreadUtils.runOnMain(() -> {
            if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
                ((PAGRewardedAd) ad.getAd()).show((Activity) context);
            }
        });
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
    }
}
