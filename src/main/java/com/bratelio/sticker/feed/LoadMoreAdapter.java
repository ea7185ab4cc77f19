/*
 * Extends PickerBaseAdapter with a load-more footer, which is a PickerState created with the
 * footer view type and always present. setLoading sets the footer's enabled flag, and
 * setFooterStatus sets its numeric state. Both run on the UI thread and then trigger a redraw, so
 * FooterViewHolder can read the new values in bind. Ad items that are still loading and are not
 * native stickers get a placeholder view type that spans the full width.
 */
package com.bratelio.sticker.feed;

import feed.items.FeedItem;
import feed.items.PickerBaseAdapter;
import feed.items.PickerState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.sticker.item.AdItem;
import app.sticker.item.ItemViewHolder;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;

public abstract class LoadMoreAdapter extends PickerBaseAdapter {

    private static final int placeholderViewType = -405116629;

    public LoadMoreAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
        // Creating the footer here makes getItemCount always count one extra row at the end.
        footer = new PickerState(footerViewType);
    }

    private void applyLoading(Boolean loading) {
        ((PickerState) footer).setEnabled(loading);
        notifyDataSetChangedOnUi();
    }

    /**
     * With resetData true, only the footer position is marked changed. Otherwise a full refresh is
     * posted. Both paths run on the UI thread when reached through setFooterStatusAndRefresh.
     */
    private void applyFooterStatus(int status, boolean resetData) {
        ((PickerState) footer).setState(status);
        if (resetData) {
            notifyItemChanged(getPosition((FeedItem) footer));
        } else {
            notifyDataSetChangedOnUi();
        }
    }

    /**
     * An AdItem that has not finished loading and is not a native sticker maps to the placeholder
     * type. Any other item, including an ad that has finished loading, uses its own getViewType.
     */
    protected int resolveViewType(FeedItem item) {
        if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            if (!adItem.finishAdLoading() && !adItem.isNativeSticker()) {
                return placeholderViewType;
            }
        }
        return item.getViewType();
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        FooterViewHolder holder =
                new FooterViewHolder(layoutInflater.inflate(R.layout.trending_pager_footer, viewGroup, false), listener);
        setFullSpan(holder);
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(layoutInflater.inflate(R.layout.item_layout_placeholder, viewGroup, false));
        if (viewType == placeholderViewType) {
            setFullSpan(viewHolder);
        }
        return viewHolder;
    }

    protected void hidePlaceholderView(RecyclerView.ViewHolder holder, FeedItem item) {
        if (holder instanceof ItemViewHolder){
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Full span only applies when the parent's layout manager is a StaggeredGridLayoutManager.
     * With any other layout parameters, this does nothing.
     */
    protected void setFullSpan(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    private void setLoadingOnUi(Boolean loading) {
        applyLoading(loading);
    }

    public void setLoading(Boolean loading) {
        ThreadUtils.runOnUi(() -> setLoadingOnUi(loading));
    }

    private void setFooterStatusOnUi(int status, boolean resetData) {
        applyFooterStatus(status, resetData);
    }

    /**
     * Uses the full-refresh path. Call setFooterStatusAndRefresh with true to redraw only the
     * footer.
     */
    public void setFooterStatus(int status) {
        setFooterStatusAndRefresh(status, false);
    }

    public void setFooterStatusAndRefresh(int status, boolean resetData) {
        ThreadUtils.runOnUi(() -> setFooterStatusOnUi(status, resetData));
    }

    @Override
    protected int getItemTypeOf(Object item) {
        return resolveViewType((FeedItem) item);
    }
}
