/*
 * Adapts bookmark feed items to rows. createItemViewHolder makes a BookmarkViewHolder for bookmark
 * view types and leaves other types to the base class. Every bind passes through
 * hidePlaceholderView, which runs the base handling first and then binds bookmark rows with the
 * stored listener.
 */
package app.bookmark2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.PackAdAdapter;
import app.sticker.item.OnlineBookmarkItem;

import com.bratelio.sticker.R;

import feed.items.FeedItem;

/**
 * The adapter of the collection tab: online bookmark rows, with the feed's ads, footer and
 * placeholders left to PackAdAdapter. A row click reaches the listener given at construction.
 */
public class ClickGuard extends PackAdAdapter {

    public interface ItemClickListener {
        void onItemClick(FeedItem item);
    }

    /**
     * Set once in the constructor and passed to each bookmark row on bind.
     */
    private final ItemClickListener itemClickListener;

    public ClickGuard(LayoutInflater inflater, ItemClickListener listener) {
        super(inflater);
        itemClickListener = listener;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast to FeedItem means every item this adapter binds must be a FeedItem.
        hidePlaceholderView(holder, (FeedItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (OnlineBookmarkItem.isBookmarkType(viewType)) {
            return new BookmarkViewHolder(inflater.inflate(R.layout.list_item_online_bookmark, parent, false));
        }
        return super.createItemViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder holder, FeedItem item) {
        super.hidePlaceholderView(holder, item);
        // Both checks are needed: other holders or items get only the base handling.
        if (holder instanceof BookmarkViewHolder && item instanceof OnlineBookmarkItem) {
            ((BookmarkViewHolder) holder).bind((OnlineBookmarkItem) item, itemClickListener);
        }
    }
}
