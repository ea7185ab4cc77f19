/*
 * Holder for the divider row; it holds only the inflated view.
 */
package imagepicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecommendDividerViewHolder extends RecyclerView.ViewHolder {
    public RecommendDividerViewHolder(View inflate) {
        super(inflate);
    }
}
