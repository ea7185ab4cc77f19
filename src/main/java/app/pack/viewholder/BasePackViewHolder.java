/*
 * Common abstract parent for pack holders, adding nothing beyond BaseItemViewHolder's constructor.
 */
package app.pack.viewholder;

import android.view.View;

import app.sticker.item.BaseItemViewHolder;

public abstract class BasePackViewHolder extends BaseItemViewHolder {
    public BasePackViewHolder(View itemView) {
        super(itemView);
    }
}
