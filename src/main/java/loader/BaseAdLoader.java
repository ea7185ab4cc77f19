package loader;

import android.content.Context;

import java.util.Map;

import ads.model.AdInfo;
import ads.model.AdWrapper;

/**
 * Base of the per-network loaders. load blocks until the network answers or the info's wait runs
 * out; events of an ad already loaded go through AdLoader to the registered listeners.
 */
public abstract class BaseAdLoader {

    public abstract AdLoadResult load(Context context, AdInfo info);

    /**
     * Codes: 1 reward earned / impression, 2 show failed, 6 closed, 9 interstitial closed.
     */
    public void reportEvent(AdWrapper wrapper, int event, Map extras) {
        AdLoader.dispatchEvent(wrapper, event, extras);
    }

    public void reportClick(AdWrapper wrapper) {
        AdLoader.dispatchClick(wrapper);
    }

    public void reportImpression(AdWrapper wrapper) {
        AdLoader.dispatchImpression(wrapper);
    }
}
