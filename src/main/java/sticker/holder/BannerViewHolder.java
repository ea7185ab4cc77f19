package sticker.holder;

import android.view.View;

import sticker.list.StickerBaseViewHolder;

/**
 * Holder for online sticker base items, inflated from dash_item_banner; these items carry no data to bind.
 */
public class BannerViewHolder extends StickerBaseViewHolder {

    public BannerViewHolder(View itemView) {
        super(itemView);
    }
}
