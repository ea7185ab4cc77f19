/*
 * Adapter for sticker-category rows. View types that StickerCategoryItem reports as category types
 * get a compact pack holder, and all other types fall back to PackAdAdapter. Binding goes through
 * hidePlaceholderView, which lets the base class act first and then binds the pack with the
 * callback given at construction.
 */
package app.pack.list;

import app.ads.PackAdAdapter;
import app.pack.viewholder.CompactPackViewHolder;
import app.sticker.item.StickerCategoryItem;

import feed.items.FeedItem;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

public class PackListAdapter2 extends PackAdAdapter {
    private final PackAdAdapter.PackAdCallback itemListener;

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, Object obj) {
        // Binding is routed through hidePlaceholderView so that the base handling and the pack
        // binding run together for every item.
        hidePlaceholderView(viewHolder, (FeedItem) obj);
    }

    public PackListAdapter2(LayoutInflater layoutInflater, PackAdAdapter.PackAdCallback packAdCallback) {
        super(layoutInflater);
        this.itemListener = packAdCallback;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        if (StickerCategoryItem.isCategoryType(i)) {
            return new CompactPackViewHolder(layoutInflater.inflate(R.layout.vh_pack_compact, viewGroup, false));
        }
        return super.createItemViewHolder(layoutInflater, viewGroup, i);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder viewHolder, FeedItem feedItem) {
        super.hidePlaceholderView(viewHolder, feedItem);
        // Both checks are needed. Only a compact holder paired with a category item gets the pack
        // bound, and any other pair keeps just the base handling.
        if ((viewHolder instanceof CompactPackViewHolder) && (feedItem instanceof StickerCategoryItem)) {
            ((CompactPackViewHolder) viewHolder).bindPack((StickerCategoryItem) feedItem, this.itemListener);
        }
    }
}
