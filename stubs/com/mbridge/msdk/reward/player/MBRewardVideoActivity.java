// Stand-in for the Mintegral SDK (com.mbridge.msdk), which no registry serves: ads answer no fill.
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
