// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: it serves no ads.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
