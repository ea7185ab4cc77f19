/*
 * Shows a row of color swatches in a RecyclerView and reports taps to one listener. Callers fill
 * the list with setItems and register a listener. Each bound row paints its swatch as a
 * left-to-right gradient when the entry holds several colors, or as a flat fill of its first color
 * otherwise. A tap passes that entry and its position to onColorClick. The layout mode given to
 * the constructor only decides which row layout is inflated.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import app.maker.textedit.GradientColors;

import core.AppContext;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {
    private LayoutMode layoutMode = LayoutMode.NORMAL;
    private ColorPickerAdapter.OnColorClickListener listener;
    /**
     * Raw list; bindColorItem casts each element to GradientColors, so an element of any other
     * type fails when its row is bound.
     */
    private List items;

    public ColorPickerAdapter(LayoutMode pickerLayoutMode) {
        this.layoutMode = pickerLayoutMode;
        this.items = new ArrayList();
    }

    private void dispatchColorClick(GradientColors colorGradient, int index, View view) {
        // With no listener registered, taps are ignored.
        if (this.listener == null) {
            return;
        }
        this.listener.onColorClick(colorGradient, index);
    }

    public void bindColorItem(ColorViewHolder viewHolder, int index) {
        GradientColors colorGradient = (GradientColors) this.items.get(index);
        if (colorGradient.isMulti()) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorGradient.getColors());
            viewHolder.swatch.setImageDrawable(drawable);
        } else {
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(colorGradient.getFirstColor());
            viewHolder.swatch.setImageDrawable(colorDrawable);
        }
        // The lambda captures the entry and position from this bind, so a tap reports the values
        // from the row's most recent bind.
        viewHolder.swatch.setOnClickListener(view -> dispatchColorClick(colorGradient, index, view));
    }

    @Override
    public ColorPickerAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates with the application-wide context from AppContext rather than the parent's
        // context, so rows take that context's theme.
        LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
        int layoutRes = this.layoutMode == LayoutMode.NORMAL ? R.layout.j : R.layout.e;
        View view = inflater.inflate(layoutRes, parent, false);
        return new ColorPickerAdapter.ColorViewHolder(view);
    }

    public void setListener(ColorPickerAdapter.OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List items) {
        // Copies into the adapter's own list, so later changes to the caller's list do not show
        // here. No change notification is sent, so the caller must notify the adapter before rows
        // redraw.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates ColorViewHolder rows.
        bindColorItem((ColorPickerAdapter.ColorViewHolder) viewHolder, i);
    }

    public enum LayoutMode {
        NORMAL,
        ANIM
    }

    public interface OnColorClickListener {
        void onColorClick(GradientColors colorGradient, int index);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch;

        ColorViewHolder(View view) {
            super(view);
            // Both row layouts must contain an ImageView with id k, since one holder type serves
            // either mode.
            swatch = (ImageView) view.findViewById(R.id.k);
        }
    }
}
