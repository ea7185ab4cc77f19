// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: it serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
