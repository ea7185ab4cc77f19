// Stand-in for the Vungle / Liftoff Monetize SDK (com.vungle.ads), which no registry serves: ads answer no fill.
package com.vungle.ads.internal.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
