/*
 * Base RecyclerView adapter that lays out an optional header at position 0, then the item list,
 * then an optional footer as the last position. The header and footer are matched by reference and
 * bound as PickerState objects, while subclasses supply the item holders and item view types. The
 * insert, append, clear and remove methods only change the list. Redraws come from separate notify
 * calls, which are posted to the UI thread through ThreadUtils.
 */
package com.bratelio.sticker.feed;

import feed.items.PickerState;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.ThreadUtils;

import androidx.core.util.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    protected FeedViewHolder.FeedCallback listener;
    protected Object header;
    protected Object footer;
    /**
     * Reserved view types that onCreateViewHolder routes to the header and footer factories, so
     * getItemTypeOf must not return either value for an item.
     */
    protected static final int headerViewType = -1221270899;
    protected static final int footerViewType = -1268861541;
    /**
     * Wrapped with Collections.synchronizedList, so each single list call is synchronized on the
     * list.
     */
    private List items = Collections.synchronizedList(new ArrayList<>());

    public HeaderFooterAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, Object item);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i);

    protected abstract int getItemTypeOf(Object item);


    /**
     * Does not add anything: the items must already be in the list, because the position comes
     * from looking up the first element, and if that lookup gives -1 nothing is notified. Example:
     * with a header and the list [a, b, c], where b and c were just appended, keepPosition true
     * gives notifyItemRangeInserted(2, 2). Otherwise a full refresh is posted.
     */
    private void applyAddAll(List itemList, Boolean keepPosition) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        int position = getPosition(itemList.get(0));
        if (position < 0) {
            return;
        }
        if (keepPosition) {
            notifyItemRangeInserted(position, itemList.size());
        } else {
            notifyDataSetChangedOnUi();
        }
    }

    private void removeItem(Object item) {
        if (!items.contains(item)) {
            return;
        }
        int position = getPosition(item);
        items.remove(item);
        notifyDataSetChangedOnUi();
    }

    /**
     * Header and footer are checked first, by reference. The footer is always last: with a header
     * and 3 items it sits at position 4. List items are shifted by one when a header exists, and
     * anything not in the list gives -1.
     */
    public int getPosition(Object item) {
        if (item == footer) {
            return items.size() + (header == null ? 0 : 1);
        } else if (item == header) {
            return 0;
        }

        if (!items.contains(item)) {
            return -1;
        }
        if (header != null) {
            return items.indexOf(item) + 1;
        }
        return items.indexOf(item);
    }

    public List getItems() {
        return items;
    }

    /**
     * Changes the list without notifying. A negative position fails the precondition, and a
     * position past the list size is rejected by List.add.
     */
    public void insertItem(int position, Object item) {
        Preconditions.checkArgument(position >= 0);
        items.add(position, item);
    }

    public void insertAll(int position, List<? extends Object> items) {
        Preconditions.checkArgument(position >= 0);
        this.items.addAll(position, items);
    }

    public void appendAll(List<? extends Object> items) {
        insertAll(this.items.size(), items);
    }

    public void clearItems() {
        items.clear();
    }

    public void removeItems(List items) {
        this.items.removeAll(items);
    }

    /**
     * If notifyDataSetChanged throws, the same notification is tried once more, 20 ms later on the
     * UI thread, through notifyDataSetChangedDirect, which has no catch.
     */
    private void notifyDataSetChangedSafely() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            ThreadUtils.runOnUiDelayed(() -> notifyDataSetChangedDirect(), 20);
        }
    }

    private void notifyDataSetChangedDirect() {
        notifyDataSetChanged();
    }

    private void notifyItemChangedFor(Object item) {
        if (item == null) {
            return;
        }
        int pos = getPosition(item);
        if (pos < 0) {
            return;
        }
        notifyItemChanged(pos);
    }

    private void notifyItemChangedOnUi(Object item) {
        notifyItemChangedFor(item);
    }

    private void refreshAll() {
        notifyDataSetChangedSafely();
    }

    public void setListener(FeedViewHolder.FeedCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        if (header != null) {
            count += 1;
        }
        if (footer != null) {
            count += 1;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        if (header != null && position == 0) {
            return headerViewType;
        }
        if (footer != null && position == getItemCount() - 1) {
            return footerViewType;
        }
        int adjustedPosition = position - (header == null ? 0 : 1);
        if (adjustedPosition < items.size() && adjustedPosition >= 0) {
            return getItemTypeOf(items.get(adjustedPosition));
        }
        return 0;
    }

    /**
     * Only notifies: the items must already have been put into the list, for example with
     * appendAll. With keepPosition false, this always ends in a full refresh.
     */
    public void addAll(List itemList) {
        addAllAsync(itemList, false);
    }

    private void addAllOnUi(List itemList, Boolean keepPosition) {
        applyAddAll(itemList, keepPosition);
    }

    public void addAllAsync(List itemList, Boolean keepPosition) {
        ThreadUtils.runOnUi(() -> addAllOnUi(itemList, keepPosition));
    }

    public void removeItemAsync(Object item) {
        ThreadUtils.runOnUi(() -> removeItemOnUi(item));
    }

    private void removeItemOnUi(Object item) {
        removeItem(item);
    }

    /**
     * Converts an adapter position to a list index by skipping the header, and returns null when
     * the index is outside the list.
     */
    private Object getItemAt(int position) {
        Object item;
        int index = position;
        if (header != null) {
            index = index - 1;
        }
        if (index < items.size() && index >= 0) {
            item = items.get(index);
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedViewHolder) {
            PickerState state;
            if (header != null && position == 0) {
                state = (PickerState) header;
                ((FeedViewHolder) holder).bind(state);
            }
            if (footer != null && position == getItemCount() - 1) {
                state = (PickerState) footer;
                ((FeedViewHolder) holder).bind(state);
                return;
            }
        } else {
            Object item = getItemAt(position);
            if (item != null) {
                bindItemViewHolder(holder, item);
            } else {
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == headerViewType) {
            return createHeaderViewHolder(inflater, viewGroup);
        } else if (viewType == footerViewType) {
            return createFooterViewHolder(inflater, viewGroup);
        } else {
            return createItemViewHolder(inflater, viewGroup, viewType);
        }
    }

    public boolean isItemsEmpty(){
        return items.isEmpty();
    }

    /**
     * Posts the full refresh to the UI thread, where a throwing notify gets one delayed retry.
     */
    public void notifyDataSetChangedOnUi() {
        ThreadUtils.runOnUi(() -> refreshAll());
    }

    public void notifyItemChangedAsync(Object item) {
        ThreadUtils.runOnUi(() -> notifyItemChangedOnUi(item));
    }
}
