package sticker.holder;

import android.view.View;

import sticker.list.StickerBaseViewHolder;

/**
 * Holder for pack type two items, inflated from dash_item_pack_2; these items carry no data to bind.
 */
public class PackTwoViewHolder extends StickerBaseViewHolder {

    public PackTwoViewHolder(View itemView) {
        super(itemView);
    }
}
