/*
 * Subclass of AdWrapper that adds no members of its own.
 */
package app.ads4;

import ads.model.AdWrapper;

public class AdSlot extends AdWrapper {

}
