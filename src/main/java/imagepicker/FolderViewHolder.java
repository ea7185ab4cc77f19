/*
 * Binds one folder row: the name and count as text, the thumbnail loaded from the local file at
 * the item's thumbnail path, and a click handler that passes the folder path to the listener.
 */
package imagepicker;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ImageLoadUtils;

import java.io.File;

public class FolderViewHolder extends RecyclerView.ViewHolder {
    private final SimpleDraweeView thumbnail;
    private final TextView title;
    private final TextView count;
    private final String tag = "FolderViewHolder";

    public FolderViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        count = view.findViewById(R.id.count);
        thumbnail = view.findViewById(R.id.thumbnail);
    }

    public void bind(FolderItem item, FolderAdapter.FolderClickListener listener) {
        title.setText(item.getDisplayName());
        count.setText(String.valueOf(item.getCount()));
        ImageLoadUtils.loadDraweeImage(thumbnail, Uri.fromFile(new File(item.getThumbPath())));
        // The listener is captured at each bind and may be null, in which case clicks do nothing;
        // rebinding replaces the previous handler.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFolderClick(item.getFolderPath());
            }
        });
    }
}
