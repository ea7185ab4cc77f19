/*
 * Binds a pack preview grid. setStickers replaces the sticker cells with one OnlineStickerItem per
 * Uri, createItemViewHolder picks layout and holder by view type, and hidePlaceholderView does all
 * per-item binding. Ad slots start their own ad load on first bind and are rebound once AdManager
 * reports the ad loaded. Cells whose thumbnail starts with "res:/" show an overlay placeholder
 * instead of an image. List edits and ad updates are applied on the UI thread.
 */
package com.bratelio.sticker.moudle.detail;

import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import app.ads.placement.AdPlacements;
import app.config2.RemoteConfigLoader;
import app.flavor.AppFlavor;
import app.lifecycle.StickerConstants;
import app.sticker.item.AdItem;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.StickerPackHolder;
import feed.items.FeedItem;
import ads.listener.AdListener2;
import log.Logger2;
import sticker.list.StickerAdViewHolder;
import event.Event;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.LoadMoreAdapter;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Grid adapter for a pack's preview. It holds sticker cells, ad slots and full-span pack detail
 * rows, and reports user actions to previewListener.
 */
public class StickerPreviewAdapter extends LoadMoreAdapter {
    private StickerPreviewListener previewListener;

    public StickerPreviewAdapter(LayoutInflater inflater, StickerPreviewListener previewListener) {
        super(inflater);
        this.previewListener = previewListener;
    }

    /**
     * Reached only from binding while the ad item has not finished loading; the isAdLoading guard
     * keeps repeated binds from starting a second request for the same slot.
     */
    private void loadSticker(AdItem adItem) {
        if (adItem.isAdLoading()) return;

        adItem.startAdLoading();
        final AdListener2 listener = new AdListener2() {
            @Override
            public void onAdLoaded(AdInfo adInfo, AdWrapper wrapper, boolean fromCache) {
                // Posted to the UI thread because it updates the item and asks the adapter to
                // rebind it, and that rebind renders the stored ad.
                ThreadUtils.postOnUiThread(() -> {
                    AdManager.getInstance().onAdClosed(wrapper);
                    adItem.setAdInstance(wrapper);
                    notifyItemChangedAsync(adItem);
                });
            }
        };
        AdManager.getInstance().loadAdWithCallback(adItem.getData(), listener);
    }

    /**
     * Fast repeat clicks are dropped. A "res:/" placeholder cell reports onCreateClick instead of
     * a selection.
     */
    private void onItemClick(boolean isAd, FeedItem item, View v) {
        // With no listener the click is dropped after the fast-click check.
        if (!ActivityUtils.isFastClick(v)) {
            if (previewListener != null) {
                if (isAd) previewListener.onCreateClick();
                else previewListener.onItemClick(v, item);
            }
        }
    }

    /**
     * Handed to ThreadUtils.runOnUiThread because the work edits the item list and notifies the
     * adapter.
     */
    public void setStickers(List<Uri> stickers) {
        ThreadUtils.runOnUiThread(() -> addStickersOnUi(stickers));
    }

    private void addStickersOnUi(List<Uri> stickers) {
        appendStickers(stickers);
    }

    /**
     * Replaces every existing BaseStickerItem with the new list, inserted where the first old
     * sticker stood. All removed items sit at or after that index, so removing them does not shift
     * it; e.g. [header, s1, s2] gives index 1 and ends as [header, n1, n2, n3]. A non-sticker item
     * between old stickers ends up after the new ones: [s1, x, s2] becomes [n1, n2, x].
     */
    private void appendStickers(List<Uri> stickers) {
        // Used only as a mutable holder; compareAndSet from -1 keeps the first sticker position
        // and ignores later ones.
        AtomicInteger index = new AtomicInteger(-1);
        List<FeedItem> oItems = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i++) {
            Object item = getItems().get(i);
            if (item instanceof BaseStickerItem) {
                index.compareAndSet(-1, i);
                oItems.add((FeedItem) getItems().get(i));
            }
        }
        // No sticker was found, so the new ones go at the top.
        index.compareAndSet(-1, 0);
        List nItems = new ArrayList<>();
        boolean trayIconSet = false;
        for (Uri uri : stickers) {
            OnlineSticker sticker = new OnlineSticker();
            sticker.setOriginal(uri.toString());
            Event barItem = new OnlineStickerItem(sticker);
            // The default category is the same for the whole batch; with a flavor that is neither
            // style nor animated, no cell gets tray_icon.
            AppFlavor flavor = StickerConstants.defaultCategory;
            // only the first real (non "res:/") sticker is marked as tray icon
            if ((flavor.isStyle() || flavor.isAnimated()) && !trayIconSet) {
                if (!StringUtils.startsWithText(uri.toString(), "res:/")) {
                    barItem.putExtra("tray_icon", true);
                    trayIconSet = true;
                }
            }
            nItems.add(barItem);
        }

        removeItems(oItems);
        insertAll(index.get(), nItems);
        // A full refresh follows the remove and insert.
        notifyDataSetChanged();
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object object) {
        // All binding goes through hidePlaceholderView.
        hidePlaceholderView(holder, (FeedItem) object);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The special layout is used only when the pack details switch equals 1; any other value
        // gives the normal layout.
        if (BaseStickerItem.isStickerItemType(viewType)) {
            View view = inflater.inflate(RemoteConfigLoader.getInstance().getPackDetailsSwitch() == 1L ? R.layout.layout_sticker_item_special : R.layout.layout_sticker_item, parent, false);
            return new StickerViewHolder(view);
        } else if (AdPlacements.isKnownPlacementHash(viewType)) {
            StickerAdViewHolder holder = new StickerAdViewHolder(inflater.inflate(R.layout.item_native_vertical_pack_banner, parent, false));
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_USER_RATING) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_ACTION_BUTTONS) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_ACTION) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_AUTHOR_INFO) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_RATING_SUMMARY) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        } else if (viewType == StickerPackHolder.TYPE_AUTHOR) {
            View view = inflater.inflate(R.layout.pack_item_holder, parent, false);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            setFullSpan(holder);
            return holder;
        }
        // Other view types are left to LoadMoreAdapter.
        return super.createItemViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder viewHolder, FeedItem item) {
        // Any exception while binding is logged and swallowed, which can leave the holder partly
        // bound instead of stopping the list.
        try {
            if (item instanceof AdItem) {
                AdItem adItem = (AdItem) item;
                // loadSticker itself ignores repeats. The ad is rendered with the instance the
                // item holds now, and the rebind after loading draws the loaded one.
                if (!adItem.finishAdLoading()) {
                    loadSticker(adItem);
                }
                if (viewHolder instanceof StickerAdViewHolder) {
                    ((StickerAdViewHolder) viewHolder).renderAd(adItem.getAdInstance());
                }
            } else if (viewHolder instanceof StickerViewHolder && item instanceof BaseStickerItem) {
                StickerViewHolder holder = (StickerViewHolder) viewHolder;
                String thumbUrl = ((BaseStickerItem) item).getThumbUrl();
                // Holders are recycled, so the tray icon is hidden first and shown again only for
                // an item that carries the extra.
                holder.trayIconView.setVisibility(View.GONE);
                boolean isAd = StringUtils.startsWithText(thumbUrl, "res:/");
                if (isAd) {
                    // INVISIBLE rather than GONE keeps the cell's size while the overlay shows.
                    holder.image.setVisibility(View.INVISIBLE);
                    holder.overlayView.setVisibility(View.VISIBLE);
                } else {
                    if (item.getBooleanExtra("tray_icon", false)) {
                        holder.trayIconView.setVisibility(View.VISIBLE);
                    }
                    holder.image.setVisibility(View.VISIBLE);
                    holder.overlayView.setVisibility(View.INVISIBLE);
                    ImageLoadUtils.loadDraweeUrl(holder.image, thumbUrl);
                }
                // Set on every bind so a recycled holder reports its current item and placeholder
                // flag.
                holder.itemView.setOnClickListener(v -> {
                    onItemClick(isAd, item, v);
                });
            } else if (viewHolder instanceof DetailHolder && item instanceof StickerPackHolder) {
                StickerPackHolder detailHolder = (StickerPackHolder) item;
                ((DetailHolder) viewHolder).bind(detailHolder, previewListener);
            } else {
                super.hidePlaceholderView(viewHolder, item);
            }
        } catch (Exception e) {
            Logger2.error("StickerPreviewAdapter", e);
        }
    }

    /**
     * onCreateClick and onItemClick are called by this adapter; the listener is also passed on to
     * DetailHolder.bind.
     */
    public interface StickerPreviewListener {
        void onCommonAdd();

        void onReportClick();

        void onCreateClick();

        void onItemClick(View view, FeedItem item);

        void onShareClick(int id);

        void onItemShown(int position);
    }
}
