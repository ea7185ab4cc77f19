/*
 * Lists selectable fonts in a RecyclerView, with each row showing its label rendered in its own
 * font. The adapter keeps the list, inflater and listener passed to its constructor.
 * setSelectedIndex stores a value and rebinds every row, and the row whose font resource id equals
 * that value is highlighted. A tap reports the row's font resource id, not its position, so the
 * value from a tap is the one to pass back to setSelectedIndex.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import core.AppContext;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.R;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied; each element must be a FontItem or the cast in
     * onBindViewHolder fails.
     */
    private final List fonts;
    private final OnFontClickListener listener;
    private final LayoutInflater inflater;
    /**
     * bind compares this value with each item's font resource id, not with row positions.
     */
    private int selectedIndex;

    public FontListAdapter(List items, LayoutInflater layoutInflater, OnFontClickListener onFontClickListener) {
        this.fonts = items;
        this.listener = onFontClickListener;
        this.inflater = layoutInflater;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds every row so that both the previously highlighted row and the newly highlighted
        // row redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only FontViewHolder rows are bound, and onCreateViewHolder creates nothing else.
        if (viewHolder instanceof FontViewHolder) {
            ((FontViewHolder) viewHolder).bind((FontItem) fonts.get(position), selectedIndex, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(inflater.inflate(R.layout.h, parent, false));
    }

    public interface OnFontClickListener {
        void onFontClick(int index);
    }

    public static class FontItem {
        private final int fontResId;
        private final String label;

        public FontItem(String label2, int fontResId2) {
            this.label = label2;
            this.fontResId = fontResId2;
        }

        static String getLabel(FontItem fontItem) {
            return fontItem.label;
        }

        static int getFontResId(FontItem fontItem) {
            return fontItem.fontResId;
        }
    }

    private static class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        public FontViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.a0);
        }

        public void bind(FontItem fontItem, int selectedIndex, OnFontClickListener listener) {
            Typeface typeface = ResourcesCompat.getFont(AppContext.getContext(), FontItem.getFontResId(fontItem));
            boolean selected = selectedIndex == FontItem.getFontResId(fontItem);
            label.setTypeface(typeface);
            label.setText(FontItem.getLabel(fontItem));
            // The selected row uses color a and every other row uses color m, each resolved
            // against the row's own context.
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.a : R.color.m));
            label.setSelected(selected);
            // Font R.font.a is shown at 11 sp and every other font at 14 sp; the one-argument
            // setTextSize uses sp.
            label.setTextSize((float) (FontItem.getFontResId(fontItem) == R.font.a ? 11 : 14));
            label.setOnClickListener(v -> {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onFontClick(FontItem.getFontResId(fontItem));
                }
            });
        }
    }
}
