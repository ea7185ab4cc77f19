package ads.render.v3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sticker.utils.ActivityUtils;
import com.calrolin.common.utils.ThreadUtils;

import ads.mintegral.MintegralAdInfoImpl;
import com.mbridge.msdk.out.MBRewardVideoHandler;

import ads.model.AdWrapper;
import log.Logger2;
import presenter.AdPresenter;

/**
 * Shows a Mintegral rewarded video. The reward comes back as the loader's event 1.
 */
public class RewardedRendererV3 extends AdPresenter {
    private static final String TAG = "AD.Render.RewardedRendererV3";

    @Override
    public boolean canRender(AdWrapper ad) {
        return ad instanceof MintegralAdInfoImpl && ad.getAd() instanceof MBRewardVideoHandler;
    }

    /**
     * Shows the ad over a live Activity, on the main thread; any other context shows nothing.
     */
    @Override
    public void render(Context context, ViewGroup container, View view, AdWrapper ad, String placement) {
        ThreadUtils.runOnMain(() -> {
            if (context instanceof Activity && !ActivityUtils.isActivityGone(context)) {
                ((MBRewardVideoHandler) ad.getAd()).show();
            }
        });
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug(TAG, "destroy [" + ad.getPid() + "]");
    }
}
