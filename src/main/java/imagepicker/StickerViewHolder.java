/*
 * Binds an online sticker cell: loads the sticker's large thumbnail by URL and reports thumbnail
 * clicks, dropping fast repeats, to onStickerSelected.
 */
package imagepicker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    private final SimpleDraweeView thumbnail;

    public StickerViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.thumbnail);

    }

    public void bind(OnlineSticker sticker, boolean exclusiveMode, ImagePickerAdapter.ImagePickerListener imagePickerListener) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // The adapter passes its select mode as exclusiveMode. The cell is then sized to zero and
        // made gone, so it takes no grid space. Otherwise it is full width and as tall as its
        // content.
        if (exclusiveMode) {
            lp.height = 0;
            lp.width = 0;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(lp);
        itemView.setVisibility(exclusiveMode ? View.GONE : View.VISIBLE);
        ImageLoadUtils.loadDraweeUrl(thumbnail, sticker.getThumbWithSize(OnlineSticker.ThumbSize.LARGE));
        thumbnail.setOnClickListener(v -> {
            if (imagePickerListener != null && !ActivityUtils.isFastClick(v)) {
                imagePickerListener.onStickerSelected(sticker);
            }
        });

    }
}
