// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: it serves no ads.
package com.facebook.ads;

public class NativeAd {
    public void destroy() {
    }
}
