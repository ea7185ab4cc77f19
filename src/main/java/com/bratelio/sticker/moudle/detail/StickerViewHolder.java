/*
 * Holds the image, placeholder overlay and tray icon views of one sticker cell, found once by id
 * so StickerPreviewAdapter can switch them on each bind.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView image;
    public View overlayView;
    public View trayIconView;

    /**
     * Both sticker layouts use this holder, so each needs these ids; a missing one leaves its
     * field null.
     */
    StickerViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        overlayView = itemView.findViewById(R.id.overlayView);
        trayIconView = itemView.findViewById(R.id.tray_icon);
    }
}
