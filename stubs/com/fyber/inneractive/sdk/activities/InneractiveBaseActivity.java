// Stand-in for the Fyber / DT Exchange SDK (com.fyber.inneractive), which no registry serves.
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

public class InneractiveBaseActivity extends Activity {
}
