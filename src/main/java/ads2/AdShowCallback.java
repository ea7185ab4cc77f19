/*
 * Callback receiving a placement, its ad and whether it was filled.
 */
package ads2;

import ads.model.AdInfo;
import ads.model.AdWrapper;

public interface AdShowCallback extends AdCallback {
    void onAdFilled(AdInfo placement, AdWrapper ad, boolean filled);
}
