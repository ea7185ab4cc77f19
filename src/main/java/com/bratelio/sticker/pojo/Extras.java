/*
 * Subclasses Event without adding any fields or methods, so event data can be passed around under
 * its own type.
 */
package com.bratelio.sticker.pojo;

import event.Event;

public class Extras extends Event {
}
