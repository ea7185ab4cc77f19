/*
 * Callback receiving a placement's load result, preload flag and exception.
 */
package ads2;

import ads.model.AdInfo;

public interface AdLoadCallback extends AdCallback {
    void onLoadResult(AdInfo placement, boolean preload, AdLoadException exception);
}
