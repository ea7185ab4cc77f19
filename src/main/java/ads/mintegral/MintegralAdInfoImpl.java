package ads.mintegral;

import ads.model.AdWrapper;

/**
 * The wrapper of a Mintegral ad.
 */
public class MintegralAdInfoImpl extends AdWrapper {
}
