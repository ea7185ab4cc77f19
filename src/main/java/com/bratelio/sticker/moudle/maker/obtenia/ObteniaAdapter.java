/*
 * Shows a list of text styles, each a label drawn in its own font resource, and tracks which one
 * is selected. The adapter holds the selection. Each bind highlights a row when its font id
 * matches the selected item's. A click first updates the owning adapter's selection, which rebinds
 * every row, and then tells the listener.
 */
package com.bratelio.sticker.moudle.maker.obtenia;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

import java.util.List;

import core.AppContext;

public class ObteniaAdapter extends RecyclerView.Adapter {
    /**
     * The list is raw, so every element must be a StyleItem or the cast in onBindViewHolder fails.
     */
    private final List items;
    private final OnStyleSelectListener listener;
    private final LayoutInflater inflater;
    /**
     * Null means no row is highlighted, which is the state until setSelectedStyle is first called.
     */
    private StyleItem selectedStyle;

    public ObteniaAdapter(List items, LayoutInflater inflater, OnStyleSelectListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = inflater;
    }

    public void setSelectedStyle(StyleItem stlye) {
        selectedStyle = stlye;
        // A full refresh rebinds every row, so the previously highlighted row is cleared and the
        // new one is highlighted in one pass.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so this check always passes for holders made by
        // onCreateViewHolder.
        if (holder instanceof StyleViewHolder) {
            ((StyleViewHolder) holder).bind((StyleItem) items.get(position), selectedStyle, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleViewHolder(inflater.inflate(R.layout.obtenia_style, parent, false));
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(StyleItem fontStyle);
    }

    /**
     * 字体信息
     */
    public static class StyleItem {

        private final String label;

        private final String styleId;

        private final int fontResId;

        public StyleItem(String label, String styleId, int fontResId) {
            this.label = label;
            this.styleId = styleId;
            this.fontResId = fontResId;
        }

        public String getStyleId() {
            return styleId;
        }

        public String getLabel() {
            return label;
        }

        public int getFontResId() {
            return fontResId;
        }
    }

    private static class StyleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public StyleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.obtenia_style_title);
        }

        public void bind(final StyleItem item, StyleItem selectedStyle, final OnStyleSelectListener listener) {
            Typeface typeface = ResourcesCompat.getFont(AppContext.getContext(), item.fontResId);
            // Selection is matched by fontResId rather than by object or styleId, so two items
            // sharing a font would both appear selected.
            boolean isSelected = selectedStyle != null && selectedStyle.fontResId == item.fontResId;

            titleView.setTypeface(typeface);
            titleView.setText(item.label);
            titleView.setSelected(isSelected);
            // The listener is replaced on each bind, so a recycled view always acts on the item it
            // currently shows.
            titleView.setOnClickListener(v -> onItemClick(item, listener, v));
        }

        private void onItemClick(StyleItem item, OnStyleSelectListener listener, View v) {
            // getBindingAdapter can be null once the holder is detached; the check then skips the
            // selection update but still notifies the listener.
            RecyclerView.Adapter adapter = getBindingAdapter();
            if (adapter instanceof ObteniaAdapter) {
                ((ObteniaAdapter) adapter).setSelectedStyle(item);
            }
            if (listener != null) {
                listener.onStyleSelected(item);
            }
        }
    }

}
