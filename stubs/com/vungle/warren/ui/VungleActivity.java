// Stand-in for the Vungle SDK v6 (com.vungle.warren), which no registry serves.
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
