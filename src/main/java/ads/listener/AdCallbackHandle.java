package ads.listener;

import ads2.AdCallback;

/**
 * A listener registered on AdManager for a placement, kept by its owner so it can unregister it
 * again.
 */
public interface AdCallbackHandle extends AdCallback {
}
