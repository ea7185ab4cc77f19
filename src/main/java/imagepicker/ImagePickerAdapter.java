/*
 * Feeds the image picker grid. It has a header built from a caller-supplied view, file-backed
 * picture rows, online sticker rows, a divider, a no-content row and an optional load-more footer.
 * Outside select mode a picture click reports its path. In select mode updateSelection keeps an
 * ordered, numbered map of chosen positions and refreshes rows with payloads, so onBindViewHolder
 * redraws only their badges. setSelectMode clears the map and hides the footer, the divider and
 * the sticker rows while selecting.
 */
package imagepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.feed.LoadMoreAdapter;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DebugToast;

import feed.items.FeedItem;
import feed.items.PickerState;

import app.sticker.item.OnlineStickerItem;

import core.AppContext;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ImagePickerAdapter extends LoadMoreAdapter {
    private final String tag = "ImagePickerAdapter";
    private View pickerView;
    private PickerState defaultState;
    private ImagePickerListener listener;
    /**
     * Maps each adapter position to its 1-based selection number. LinkedHashMap keeps the order of
     * picking, which the renumbering relies on.
     */
    private final Map<Integer, Integer> selectedPositions;
    private boolean selectMode = false;
    private boolean selectionAnimated = false;

    public interface ImagePickerListener {
        void onPathSelected(String path);

        void onStickerSelected(OnlineSticker sticker);

        void onPictureToggled(int position, boolean select);
    }

    public ImagePickerAdapter(LayoutInflater layoutInflater, boolean noMore) {
        super(layoutInflater);
        selectedPositions = new LinkedHashMap<>();
        if (noMore) {
            this.footer = null;
        }
        // With noMore the footer is dropped before it is saved, so defaultState is null and
        // leaving select mode restores no footer. Otherwise the footer must be a PickerState.
        defaultState = (PickerState) footer;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, Object type) {
        // Binding is delegated to hidePlaceholderView, which does the per-type binding here.
        hidePlaceholderView(viewHolder, (FeedItem) type);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Uses the view from setPickerView, so that view must be set before the header holder is
        // created; the header spans the full row.
        FeedViewHolder headerView = new FeedViewHolder(this.pickerView);
        setFullSpan(headerView);
        return headerView;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolderItem;
        // The divider and no-content rows span every column; unknown view types fall through to
        // the superclass.
        if (PictureItem.isPictureType(viewType)) {
            viewHolderItem = new PictureViewHolder(layoutInflater.inflate(R.layout.item_image_picker, viewGroup, false));
        } else if (OnlineStickerItem.isOnlineStickerType(viewType)) {
            viewHolderItem = new StickerViewHolder(layoutInflater.inflate(R.layout.item_sticker, viewGroup, false));
        } else if (RecommendDividerItem.isDividerType(viewType)) {
            viewHolderItem = new RecommendDividerViewHolder(layoutInflater.inflate(R.layout.item_recommend_divider, viewGroup, false));
            setFullSpan(viewHolderItem);
        } else if (NoContentItem.isNoContentType(viewType)) {
            viewHolderItem = new ImagePickerHolder(layoutInflater.inflate(R.layout.item_no_content, viewGroup, false));
            setFullSpan(viewHolderItem);
        } else {
            viewHolderItem = super.createItemViewHolder(layoutInflater, viewGroup, viewType);
        }
        return viewHolderItem;
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder viewHolder, FeedItem feedItem) {
        if ((viewHolder instanceof PictureViewHolder) && (feedItem instanceof PictureItem)) {
            ((PictureViewHolder) viewHolder).bind((PictureItem) feedItem, selectMode, selectedPositions, getPosition(feedItem), listener);
        } else if ((viewHolder instanceof StickerViewHolder) && (feedItem instanceof OnlineStickerItem)) {
            ((StickerViewHolder) viewHolder).bind(((OnlineStickerItem) feedItem).getData(), selectMode, listener);
        } else if ((viewHolder instanceof RecommendDividerViewHolder) && (feedItem instanceof RecommendDividerItem)) {
            ((RecommendDividerViewHolder) viewHolder).itemView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        } else {
            super.hidePlaceholderView(viewHolder, feedItem);
        }
    }

    @Override
    public void setFooterStatus(int newState) {
        FeedItem feedItem = (FeedItem) this.footer;
        // A footer in state 4 ignores later status changes; with no footer, nothing changes.
        if (feedItem != null && ((PickerState) feedItem).getState() != 4) {
            super.setFooterStatus(newState);
        }
    }

    public void setPickerView(View view) {
        this.pickerView = view;
        this.header = new PickerState(HeaderFooterAdapter.headerViewType);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Entering or leaving select mode drops any selection and rebinds every row, since each
        // bind reads selectMode.
        this.selectedPositions.clear();
        this.footer = selectMode ? null : this.defaultState;
        notifyDataSetChanged();
    }

    public int countPictures() {
        Iterator it = getItems().iterator();
        int total = 0;
        while (it.hasNext()) {
            if (((FeedItem) it.next()) instanceof PictureItem) {
                total++;
            }
        }
        return total;
    }

    public Map<Integer, Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void updateSelection(int position, boolean isSelected) {
        if (isSelected) {
            // Once 30 positions are selected, further picks are ignored without notice.
            if (selectedPositions.values().size() >= 30) {
                return;
            }
            // Position counts the header row in front, so the picture is at item index position -
            // 1.
            boolean isGif = BitmapUtils.isAnimatedFile((File) ((PictureItem) getItems().get(position - 1)).getData());
            // Once something is selected, a pick whose animated state differs from the current
            // selection is refused with a toast. The flag changes only when a pick is accepted.
            if (!CollectionUtils.isEmptyCollection(selectedPositions.keySet()) && selectionAnimated != isGif) {
                DebugToast.showShortToast(AppContext.getContext(), "can not mix static and anim sticker");
                return;
            }
            selectionAnimated = isGif;
            // A new pick gets the next number; for example, with {3:1, 8:2}, selecting 10 adds
            // 10:3.
            selectedPositions.put(position, selectedPositions.values().size() + 1);
        } else {
            selectedPositions.remove(position);
        }
        // Renumber the remaining selections in insertion order
        AtomicInteger start = new AtomicInteger(1);
        // Putting to existing keys replaces only values and keeps the order. For example, removing
        // 3 from {3:1, 8:2, 10:3} renumbers to {8:1, 10:2}.
        Iterator it = selectedPositions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            selectedPositions.put((Integer) entry.getKey(), start.getAndIncrement());
        }
        Iterator it2 = selectedPositions.keySet().iterator();
        while (it2.hasNext()) {
            Integer key = (Integer) it2.next();
            // Each selected row gets its new number as payload, so only its badge is redrawn.
            notifyItemChanged(key, selectedPositions.get(key));
        }
        // Also refreshes the toggled row, which after a deselect is no longer among the keys
        // above.
        notifyItemChanged(position, selectedPositions.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Converts the adapter position to an item index by skipping the header when one is set.
        int index = this.header != null ? position - 1 : position;
        // A payload refresh on a picture row rebinds only the badge and click handler; anything
        // else gets the full bind.
        if ((holder instanceof PictureViewHolder) && !CollectionUtils.isEmptyCollection(payloads) && (getItems().get(index) instanceof PictureItem)) {
            PictureItem pictureItem = (PictureItem) getItems().get(index);
            ((PictureViewHolder) holder).bindSelection(pictureItem, selectMode, selectedPositions, position, listener);
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }
}
