/*
 * Feed item that carries an AdInfo as its data and holds the AdWrapper loaded for it. A loading
 * flag is kept in the item's extras under "ad_loading". startAdLoading sets the flag, and
 * finishAdLoading clears it and reports whether an instance has been set.
 */
package app.sticker.item;

import com.bratelio.sticker.utils.StringUtils;

import ads.model.AdInfo;
import ads.model.AdWrapper;
import feed.items.FeedItem;

public class AdItem extends FeedItem {

    private AdWrapper adInstance;

    public AdItem(AdInfo wrapper) {
        super(wrapper);
    }

    @Override
    public AdInfo getData() {
        return (AdInfo) data;
    }

    @Override
    public int getViewType() {
        // The view type is the hash of the render type string, so items with equal render types
        // share one view type.
        return ((AdInfo)data).getRenderType().hashCode();
    }

    public AdWrapper getAdInstance() {
        return adInstance;
    }

    public boolean finishAdLoading() {
        putExtra("ad_loading", false);
        return adInstance != null;
    }

    public boolean isAdLoading() {
        return getBooleanExtra("ad_loading", false);
    }

    public void startAdLoading() {
        putExtra("ad_loading", true);
    }

    public boolean isNativeSticker() {
        String type = ((AdInfo)data).getRenderType();
        return StringUtils.containsAny(type, "N_SI");
    }

    public void setAdInstance(AdWrapper instance) {
        this.adInstance = instance;
    }

}
