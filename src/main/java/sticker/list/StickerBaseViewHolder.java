/*
 * Common base for sticker list holders; it adds nothing to BaseItemViewHolder beyond the
 * constructor.
 */
package sticker.list;

import android.view.View;

import app.sticker.item.BaseItemViewHolder;

public abstract class StickerBaseViewHolder extends BaseItemViewHolder {

    public StickerBaseViewHolder(View itemView) {
        super(itemView);
    }

}
