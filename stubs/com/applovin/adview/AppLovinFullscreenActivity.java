// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
