package com.bratelio.sticker.moudle.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.item.StickerPackHolder;

/**
 * A full-span row of the pack preview grid (StickerPreviewAdapter) that shows part of the pack's
 * details from its StickerPackHolder item.
 */
public abstract class DetailHolder extends RecyclerView.ViewHolder {

    public DetailHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(StickerPackHolder pack, StickerPreviewAdapter.StickerPreviewListener previewListener);
}
