// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.activity.single;

import android.app.Activity;

public class TTFullScreenVideoActivity extends Activity {
}
