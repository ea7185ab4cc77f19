/*
 * Adds an online-pack row type on top of the pack/ad list adapter. createItemViewHolder inflates a
 * RalmeLorViewHolder when OnlineStickerPackItem.isRalmeLorType accepts the view type, and leaves
 * every other type to the parent. Binding goes through hidePlaceholderView, which runs the
 * parent's handling first and then passes the pack, the stored callback and the showStatus flag to
 * the holder.
 */
package ralmelor;

import app.ads.PackAdAdapter;

import app.sticker.item.OnlineStickerPackItem;

import feed.items.FeedItem;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

public class RalmeLorAdapter extends PackAdAdapter {

    /**
     * Read at bind time, so a change through setShowStatus reaches only rows bound after it.
     */
    private boolean showStatus = false;
    private final PackAdCallback packCallback;

    public RalmeLorAdapter(LayoutInflater inflater, PackAdCallback listener) {
        super(inflater);
        packCallback = listener;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Item binding is routed through hidePlaceholderView so that the parent's placeholder
        // handling always runs before a pack row is filled.
        hidePlaceholderView(holder, (FeedItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (OnlineStickerPackItem.isRalmeLorType(viewType)) {
            return new RalmeLorViewHolder(inflater.inflate(R.layout.item_online_pack, parent, false));
        }

        return super.createItemViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder holder, FeedItem item) {
        super.hidePlaceholderView(holder, item);
        // Other holder types keep what the parent bound, and so does a pack holder given a
        // non-pack item.
        if (holder instanceof RalmeLorViewHolder && item instanceof OnlineStickerPackItem) {
            ((RalmeLorViewHolder) holder).bindPack((OnlineStickerPackItem) item, packCallback, showStatus);
        }
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }
}
