/*
 * Abstract RecyclerView view holder that adds nothing beyond passing the item view to its super
 * constructor.
 */
package app.sticker.item;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public BaseItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
