/*
 * Full-screen subtype of AdWrapper that adds no members.
 */
package app.ads3;

import ads.model.AdWrapper;

public class AdmobFullScreenAdInfo extends AdWrapper {
}
