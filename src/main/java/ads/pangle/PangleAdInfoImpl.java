package ads.pangle;

import ads.model.AdWrapper;

/**
 * The wrapper of a Pangle ad.
 */
public class PangleAdInfoImpl extends AdWrapper {
}
