/*
 * Binds one online pack row. The constructor caches the row's views, and bindPack fills the name,
 * author and thumbnail count. It wires click listeners to the pack callback with fast-click
 * filtering, shows either the share or the download button, and rebuilds up to five thumbnail
 * images.
 */
package ralmelor;

import core.AppContext;

import app.pack.viewholder.BasePackViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.PackAdAdapter;
import app.sticker.item.OnlineStickerPackItem;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ActivityUtils;
public class RalmeLorViewHolder extends BasePackViewHolder {
    /**
     * Set to the same view that is passed to the superclass.
     */
    public View itemView;
    private TextView nameText;
    private TextView authorText;
    private TextView countText;
    private LinearLayout thumbContainer;
    private View shareButton;
    private View downloadButton;
    private ImageView animBadge;

    public RalmeLorViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        nameText = itemView.findViewById(R.id.pack_name_text);
        authorText = itemView.findViewById(R.id.pack_author_text);
        countText = itemView.findViewById(R.id.thumb_count_text);
        thumbContainer = itemView.findViewById(R.id.pack_thumb_container);
        shareButton = itemView.findViewById(R.id.item_share_btn);
        downloadButton = itemView.findViewById(R.id.download_button);
        animBadge = itemView.findViewById(R.id.anim_icon);
    }

    public void bindPack(OnlineStickerPackItem item, PackAdAdapter.PackAdCallback listener, boolean showStatus) {
        OnlineStickerPack pack = item.getData();
        // With no pack data the method returns early, so a recycled row keeps whatever a previous
        // bind set.
        if (pack == null) {
            return;
        }

        Context context = authorText.getContext();
        // Requires getAuthorInfo() to be non-null; no check is made here.
        authorText.setText(pack.getAuthorInfo().getName());
        // The count shown is the size of the medium thumbnail list, not of the sticker list.
        countText.setText(AppContext.getContext().getResources().getString(R.string.sticker_thumb_string, String.valueOf(CollectionUtils.sizeOf(pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)))));
        nameText.setText(StringUtils.trimOrEmpty(pack.getName()));
        itemView.setOnClickListener(v -> {
            // Clicks that ActivityUtils.isFastClick reports as too quick are dropped, so one tap opens
            // the pack once.
            if (ActivityUtils.isFastClick(v)) {
                return;
            }

            listener.onItemClick(item);
        });

        // Exactly one button is visible: whitelisted packs offer share (action 4), and all others
        // offer download (action 1).
        if (item.getData().isWhitelisted()) {
            shareButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        }

        // action 4: share
        shareButton.setOnClickListener(v -> {
            if (ActivityUtils.isFastClick(v)) {
                return;
            }

            listener.onItemAction(4, item);
        });
        // action 1: download
        downloadButton.setOnClickListener(v -> {
            if (ActivityUtils.isFastClick(v)) {
                return;
            }

            listener.onItemAction(1, item);
        });

        int thumbLimit = 5;
        // The holder is reused across packs, so old thumbnails are removed before new ones are
        // added.
        thumbContainer.removeAllViews();
        int total = pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).size();
        int realLimit = Math.min(thumbLimit, total);
        int index = 0;
        // index counts only views actually added, so the loop stops at min(5, total). Stickers
        // whose id contains "brand_preset" are skipped without counting. Example: 7 thumbs with
        // sticker 1 preset gives views for positions 0, 2, 3, 4 and 5. The sticker and thumbnail
        // lists are read at the same position i.
        for (int i = 0; index < realLimit && i < total; i++) {
            try {
                OnlineStickerPack.Sticker s = pack.getStickers().get(i);
                if (StringUtils.containsAny(s.getId(), "brand_preset")) {
                    continue;
                }
                index++;

                SimpleDraweeView v = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.layout_anim_no_margin, thumbContainer, false);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                // A weight of 1 on each thumbnail splits the container width evenly among the
                // added views.
                lp.weight = 1.0f;
                v.setLayoutParams(lp);

                final String url = pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).get(i);
                ImageLoadUtils.loadDraweeUrlSized(v, url, lp.width, lp.height);

                thumbContainer.addView(v);
            } catch (Exception ignored) {
            }
        }
        // The badge shows only when getAnim() is exactly 1.
        animBadge.setVisibility(pack.getAnim() == 1 ? View.VISIBLE : View.GONE);
    }
}
