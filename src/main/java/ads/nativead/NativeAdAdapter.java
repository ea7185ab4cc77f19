/*
 * Builds an AdInfo subclass from another AdInfo through the superclass constructor.
 */
package ads.nativead;

import ads.model.AdInfo;

public class NativeAdAdapter extends AdInfo {
    public NativeAdAdapter(AdInfo other) {
        super(other);
    }
}
