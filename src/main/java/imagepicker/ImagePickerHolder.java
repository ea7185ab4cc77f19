/*
 * Plain RecyclerView view holder that only wraps the item view passed to it.
 */
package imagepicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ImagePickerHolder extends RecyclerView.ViewHolder {

    public ImagePickerHolder(View itemView) {
        super(itemView);
    }
}
