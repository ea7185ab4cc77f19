/*
 * Renders one feed ad into a row's container through AdRenderer, and skips the redraw when the row
 * already shows the same underlying ad object.
 */
package app.bookmark2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bratelio.sticker.R;

import app.ads2.AdRenderer;

import ads.model.AdInfo;
import ads.model.AdWrapper;

import app.sticker.item.BaseItemViewHolder;

public class AdViewHolder extends BaseItemViewHolder {

    private ViewGroup container;
    /**
     * hashCode of the ad object last rendered here; 0 means nothing is rendered.
     */
    private int showingAdHash;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
    }

    private boolean bindSameAd(AdWrapper ad) {
        return ad != null && ad.getAd() != null && ad.getAd().hashCode() == showingAdHash;
    }

    private void updateBindAd(AdWrapper ad) {
        if (ad != null && ad.getAd() != null) {
            showingAdHash = ad.getAd().hashCode();
        }
    }

    public void bindAd(AdWrapper ad) {
        if (ad == null || bindSameAd(ad)) {
            return;
        }
        // A null ad leaves the row untouched. Otherwise the old view is removed and the hash reset
        // first, so a null adInfo leaves the row empty and the next bind renders again.
        container.removeAllViews();
        showingAdHash = 0;
        AdInfo adInfo = (ad == null) ? null : ((ad != null) ? ad.getAdInfo() : null);
        if (adInfo != null) {
            AdRenderer.renderInto(container.getContext(), container, null, ad, adInfo.getPid());
            updateBindAd(ad);
        }
    }
}
