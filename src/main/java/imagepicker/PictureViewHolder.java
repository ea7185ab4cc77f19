/*
 * Binds a picture grid cell. bind loads the thumbnail from the item's file, shows the selection
 * overlay only in select mode, then calls bindSelection. bindSelection draws the numbered badge
 * and sets the click handler. It also runs alone for payload refreshes, so the badge and handler
 * change without reloading the image.
 */
package imagepicker;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;

import textdrawable.AvatarGenerator;

import java.io.File;
import java.util.Map;

public class PictureViewHolder extends RecyclerView.ViewHolder {

    private final SimpleDraweeView thumbnail;
    private final SimpleDraweeView badge;
    private final FrameLayout container;
    private final String tag = "PictureViewHolder";

    public PictureViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.thumbnail);
        badge = view.findViewById(R.id.badge);
        container = view.findViewById(R.id.container);
    }

    public void bind(PictureItem pictureItem, boolean selectMode, Map selectedPositions, int position, ImagePickerAdapter.ImagePickerListener imagePickerListener) {
        container.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        File f = (File) pictureItem.getData();
        ImageLoadUtils.loadDraweeImage(thumbnail, Uri.fromFile(f));
        bindSelection(pictureItem, selectMode, selectedPositions, position, imagePickerListener);
    }

    public void bindSelection(PictureItem pictureItem, boolean selectMode, Map selectedPositions, int position, ImagePickerAdapter.ImagePickerListener imagePickerListener) {
        // Null when this position is not selected.
        Integer index = (Integer) selectedPositions.get(position);
        // A selected cell shows its number in one color; an unselected cell shows an empty badge
        // in another color.
        AvatarGenerator avatar = AvatarGenerator.builder().beginConfig().fontSize(ActivityUtils.getDimenPixelSize(R.dimen.dimen_xsmall_medium))
                .bold().endConfig()
                .build(index != null ? index.toString() : "", ContextCompat.getColor(itemView.getContext(), (index != null) ? R.color.color_white : R.color.color_006Fff));
        badge.setImageDrawable(avatar);
        File f = (File) pictureItem.getData();
        // The handler captures index and position from this bind, so it stays correct only until
        // the next selection change rebinds the cell. Fast repeated clicks are dropped.
        itemView.setOnClickListener(v -> {
            if (imagePickerListener != null && !ActivityUtils.isFastClick(v)) {
                if (selectMode) {
                    // Asks to select when the cell was unselected at bind time, and to deselect
                    // otherwise.
                    imagePickerListener.onPictureToggled(position, index == null);
                } else {
                    imagePickerListener.onPathSelected(f.getAbsolutePath());

                }
            }
        });

    }
}
