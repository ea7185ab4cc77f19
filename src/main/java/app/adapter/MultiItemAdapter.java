/*
 * Renders sticker pack rows inside a feed whose other items and ads come from PackAdAdapter.
 * createItemViewHolder inflates a StickerPackViewHolder for sticker pack view types and hands
 * every other type to the superclass. bindItemViewHolder sends each item through
 * hidePlaceholderView, which runs the superclass handling first and then binds the pack with the
 * callback given at construction.
 */
package app.adapter;

import app.ads.PackAdAdapter;

import feed.items.FeedItem;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

import app.pack.viewholder.StickerPackViewHolder;
import app.sticker.item.StickerPackItem;

public class MultiItemAdapter extends PackAdAdapter {
    private final PackAdCallback itemListener;

    public MultiItemAdapter(LayoutInflater inflater, PackAdCallback callback) {
        super(inflater);
        itemListener = callback;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast is unchecked, so every item that reaches this bind path must be a FeedItem, or
        // a ClassCastException follows.
        hidePlaceholderView(holder, (FeedItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (StickerPackItem.isStickerPackType(viewType)) {
            return new StickerPackViewHolder(inflater.inflate(R.layout.sticker_pack_row_layout, parent, false));
        }
        return super.createItemViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder holder, FeedItem item) {
        super.hidePlaceholderView(holder, item);
        // A pack is bound only when both the holder and the item are pack types; any other pair
        // gets only the superclass handling.
        if (holder instanceof StickerPackViewHolder && item instanceof StickerPackItem) {
            StickerPackViewHolder viewHolder = (StickerPackViewHolder) holder;
            viewHolder.bindPack((StickerPackItem) item, itemListener);
        }
    }
}
