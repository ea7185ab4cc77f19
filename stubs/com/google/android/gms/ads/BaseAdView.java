// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that never fills: loadAd answers onAdFailedToLoad on the main looper. When a test asks for placeholder
 * fills (NoFill.fillWithPlaceholder) it shows a plain "Ad" box and, once on screen, reports its impression and paid event.
 */
public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private Long pendingImpressionMicros;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        Long micros = NoFill.placeholderMicros();
        if (micros == null) {
            NoFill.toListener("banner", adUnitId, adListener);
            return;
        }
        Log.i("Ads", "banner " + adUnitId + ": placeholder ad (stand-in SDK)");
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.LTGRAY);
            box.setTextColor(Color.BLACK);
            box.setOnClickListener(v -> { if (adListener != null) adListener.onAdClicked(); }); // a tap on the ad
            removeAllViews();
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, adSize != null && adSize.getHeight() > 0
                    ? (int) (adSize.getHeight() * getResources().getDisplayMetrics().density) : LayoutParams.WRAP_CONTENT));
            pendingImpressionMicros = micros;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    /** The first time a filled placeholder is on screen: its impression, then what it paid. */
    private void reportImpression() {
        Long micros = pendingImpressionMicros;
        if (micros == null) {
            return;
        }
        pendingImpressionMicros = null;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, micros));
        }
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public boolean isCollapsible() {
        return false;
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
        onPaidEventListener = null;
    }
}
