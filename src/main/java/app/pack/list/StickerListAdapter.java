/*
 * Adapter for online sticker pack lists. It picks an ad layout, an online-pack layout or the
 * PackAdAdapter default by view type. Online packs are bound with the callback plus the expanded
 * flag and display mode held by the adapter. The setters only store values, so rows already bound
 * keep the old values until they are bound again.
 */
package app.pack.list;

import app.ads.PackAdAdapter;
import app.pack.viewholder.AdPackViewHolder;
import app.pack.viewholder.RalmeLorItemViewHolder;
import app.sticker.item.OnlineStickerPackItem;
import app.ads.placement.AdPlacements;
import app.ui.packitems.PackItemUtils;

import feed.items.FeedItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

public class StickerListAdapter extends PackAdAdapter {
    private String filterText;
    private final PackAdCallback itemListener;
    private boolean expanded = false;
    /**
     * Starts at 0. It decides whether ad placements get the ad layout, and it is also passed to
     * each online pack row when bound.
     */
    private int displayMode = 0;

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, Object obj) {
        hidePlaceholderView(viewHolder, (FeedItem) obj);
    }

    public StickerListAdapter(LayoutInflater layoutInflater, PackAdCallback packAdCallback) {
        super(layoutInflater);
        this.itemListener = packAdCallback;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        // The ad layout applies only when PackItemUtils treats the display mode as special and the
        // view type is a known ad placement hash. Otherwise the view type falls through to the
        // next checks.
        if (PackItemUtils.isSpecialViewType(this.displayMode) && AdPlacements.isKnownPlacementHash(i)) {
            View inflate = layoutInflater.inflate(R.layout.vh_ad_pack, viewGroup, false);
            PackItemUtils.applyOutlineShadow(inflate);
            return new AdPackViewHolder(inflate);
        } else if (OnlineStickerPackItem.isRalmeLorType(i)) {
            return new RalmeLorItemViewHolder(layoutInflater.inflate(R.layout.vh_online_pack_item, viewGroup, false));
        } else {
            return super.createItemViewHolder(layoutInflater, viewGroup, i);
        }
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder viewHolder, FeedItem feedItem) {
        super.hidePlaceholderView(viewHolder, feedItem);
        // Only an online pack item in its own holder gets the extra bind. Any other pair keeps the
        // base handling.
        if ((viewHolder instanceof RalmeLorItemViewHolder) && (feedItem instanceof OnlineStickerPackItem)) {
            ((RalmeLorItemViewHolder) viewHolder).bind((OnlineStickerPackItem) feedItem, this.itemListener, this.expanded, this.displayMode);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
