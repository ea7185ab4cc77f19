// Stand-in for the Vungle / Liftoff Monetize SDK (com.vungle.ads), which no registry serves: ads answer no fill.
package com.vungle.ads;

public class AdConfig {
    public AdConfig() {
    }
}
