/*
 * Binds a WaPack into a compact pack row: the publisher with an '@' prefix, the short formatted
 * total size, the name, a click handler, and up to four sticker previews loaded from local files.
 * bindPack clears the preview row before refilling it, so a recycled holder never keeps previews
 * from an earlier pack.
 */
package app.pack.viewholder;

import app.ads.PackAdAdapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import wapack.WaPack;

import app.sticker.item.StickerCategoryItem;

public class CompactPackViewHolder extends BasePackViewHolder {
    private TextView nameView;
    private TextView publisherView;
    private TextView sizeView;
    private LinearLayout previewContainer;
    public View root;

    public CompactPackViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        nameView = itemView.findViewById(R.id.sticker_pack_item_name);
        publisherView = itemView.findViewById(R.id.sticker_pack_item_publisher);
        sizeView = itemView.findViewById(R.id.sticker_pack_item_size);
        previewContainer = itemView.findViewById(R.id.sticker_pack_item_sticker_preview);
    }

    public void bindPack(final StickerCategoryItem item, final PackAdAdapter.PackAdCallback callback) {
        // The item data is cast to WaPack, so this holder only suits items that carry one.
        WaPack packInfo = (WaPack) item.getData();
        Context context = publisherView.getContext();
        publisherView.setText('@' + packInfo.getPublisher());

        sizeView.setText(Formatter.formatShortFileSize(context, packInfo.getTotalSize()));
        nameView.setText(packInfo.getName());

        root.setOnClickListener((v -> {
            // Fast repeated clicks are dropped before they reach callback.onItemClick.
            if (ActivityUtils.isFastClick(v)) return;
            callback.onItemClick(item);
        }));

        previewContainer.removeAllViews();
        // Capped at four: a pack with 7 stickers gets 4 previews, and one with 2 gets 2.
        int count = Math.min(4, CollectionUtils.sizeOf(packInfo.getStickers()));
        for (int i = 0; i < count; i++) {
            SimpleDraweeView stickerView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_item_sticker_preview, previewContainer, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stickerView.getLayoutParams();
            // Only the right margin is replaced, with the sticker_item_margin dimension; the other
            // margins keep the layout's values.
            params.setMargins(params.leftMargin, params.topMargin, previewContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_item_margin), params.bottomMargin);
            stickerView.setLayoutParams(params);
            // A null sticker still adds its view, leaving an empty slot rather than shifting the
            // later previews.
            if (packInfo.getStickers().get(i) != null) {
                ImageLoadUtils.loadDraweeImage(stickerView, UriUtils.parseUri("file://" + packInfo.getStickers().get(i).getPath()));
            }
            previewContainer.addView(stickerView);
        }
    }
}
