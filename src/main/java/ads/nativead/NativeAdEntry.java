/*
 * Subclass of AdWrapper that adds no members or behavior of its own.
 */
package ads.nativead;

import ads.model.AdWrapper;

public class NativeAdEntry extends AdWrapper {
}
