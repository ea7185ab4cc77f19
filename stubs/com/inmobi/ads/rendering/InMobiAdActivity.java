// Stand-in for the InMobi SDK (com.inmobi), which no registry serves.
package com.inmobi.ads.rendering;

import android.app.Activity;

public class InMobiAdActivity extends Activity {
}
