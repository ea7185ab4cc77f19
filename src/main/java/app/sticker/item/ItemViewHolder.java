/*
 * Concrete view holder that only passes its item view to BaseItemViewHolder.
 */
package app.sticker.item;

import android.view.View;

import androidx.annotation.NonNull;

public class ItemViewHolder extends BaseItemViewHolder {

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
