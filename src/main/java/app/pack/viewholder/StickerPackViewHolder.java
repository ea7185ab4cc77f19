/*
 * Binds a StickerPack into a full pack row: publisher, size, avatar, animated badge, upload state,
 * up to four previews from the pack's assets, and a whitelist button. bindPack resets each
 * optional view before setting it, since holders are reused for other packs. The upload icon's
 * visibility depends on the pack identifier and on UgcPackHelper's status. Its look follows the
 * "upload_status" extra stored on the pack, which bindPack itself advances from start to progress.
 */
package app.pack.viewholder;

import app.ads.PackAdAdapter;

import app.sticker.cloud.UgcPackHelper;

import app.sticker.item.StickerPackItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import core.AppContext;
import core.PackStatus;

import upload.UploadIconHelper;

import drawable.UploadSpinnerDrawable;

public class StickerPackViewHolder extends BasePackViewHolder {

    public View root;
    private TextView nameView;
    private TextView publisherView;
    private SimpleDraweeView avatarView;
    private TextView sizeView;
    private View extraView;
    private TextView badgeView;
    private ImageView whitelistIconView;
    private ImageView uploadIconView;
    private LinearLayout previewContainer;
    private View trailingView;
    private TextView tagView;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        nameView = itemView.findViewById(R.id.sticker_pack_item_name);
        publisherView = itemView.findViewById(R.id.sticker_pack_item_publisher);
        avatarView = itemView.findViewById(R.id.sticker_pack_item_avatar);
        sizeView = itemView.findViewById(R.id.sticker_pack_item_size);
        extraView = itemView.findViewById(R.id.sticker_pack_item_extra);
        badgeView = itemView.findViewById(R.id.sticker_pack_item_burst);
        whitelistIconView = itemView.findViewById(R.id.white_list_btn);
        uploadIconView = itemView.findViewById(R.id.upload_icon_btn);
        previewContainer = itemView.findViewById(R.id.sticker_pack_item_sticker_preview);
        trailingView = itemView.findViewById(R.id.layout_trailing);
        tagView = itemView.findViewById(R.id.my_sticker_gallery);
    }


    /**
     * Both branches set the image, listener and background, so a recycled button never keeps the
     * other state. A whitelisted pack gets a non-clickable selected icon with no background.
     * Otherwise the default icon calls callback.onAddClick and gets the theme's
     * selectableItemBackground.
     */
    private void bindWhitelistButton(final ImageView view, final StickerPackItem item, final PackAdAdapter.PackAdCallback callback) {
        StickerPack stickerPack = (StickerPack) item.getData();
        if (stickerPack.isWhitelisted()) {
            view.setImageResource(R.drawable.ic_wl_contact_selected);
            view.setClickable(false);
            view.setOnClickListener(null);
            ActivityUtils.setViewBackground(view, null);
        } else {
            view.setImageResource(R.drawable.ic_wl_contact_default);
            view.setOnClickListener(v -> callback.onAddClick(item));

            TypedValue outValue = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            view.setBackgroundResource(outValue.resourceId);
        }
    }

    public void bindPack(final StickerPackItem item, final PackAdAdapter.PackAdCallback callback) {
        StickerPack packInfo = (StickerPack) item.getData();
        Context context = publisherView.getContext();
        publisherView.setText('@' + packInfo.obtainPublisher());

        sizeView.setText(Formatter.formatShortFileSize(context, packInfo.getTotalSize()));
        sizeView.setVisibility(View.VISIBLE);

        badgeView.setVisibility(View.GONE);

        extraView.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);

        // The placeholder is set first so the previous pack's avatar is not shown while the new
        // one loads; packs flagged "boxpack" get a fixed default icon instead of a URL.
        avatarView.setImageResource(R.drawable.shadow_pack_cover_placeholder);
        if (item.getBooleanExtra("boxpack", false)) {
            avatarView.setImageResource(R.drawable.me_icon_default);
        } else {
            ImageLoadUtils.loadDraweeUrl(avatarView, packInfo.getAvatar());
        }

        Drawable badge = packInfo.isAnimatedStickerPack() ? ContextCompat.getDrawable(AppContext.get(), R.drawable.ic_animated_pack_next) : null;
        if (badge != null) {
            // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum
            // size; a null badge clears any icon left from an earlier bind.
            badge.setBounds(0, 0, badge.getMinimumWidth(), badge.getMinimumHeight());
        }
        nameView.setCompoundDrawables(null, null, badge, null);
        nameView.setText(StringUtils.trimOrEmpty(packInfo.getName()));

        root.setOnClickListener((v -> {
            if (ActivityUtils.isFastClick(v)) return;

            callback.onItemClick(item);
        }));

        //上传状态
        uploadIconView.setVisibility(View.GONE);
        // Only "ugc_" packs can show the icon. It appears unless packStatus.first is true, or
        // packStatus.second is true and the current user's id equals the publisher. Example:
        // second true with a different publisher still shows it.
        if (StringUtils.startsWithText(packInfo.getIdentifier(), "ugc_")) {
            PackStatus packStatus = UgcPackHelper.getPackStatus(packInfo.getIdentifier());
            if (!packStatus.first && !(packStatus.second && TextUtils.equals(UserCenter.getInstance().getUserOrFake().getId(), packInfo.getPublisher()))) {
                uploadIconView.setVisibility(View.VISIBLE);
            }
        }
        // A missing extra reads as 0; values other than the four upload constants leave the icon
        // as set above.
        int uploadStatus = packInfo.getExtras().getIntExtra("upload_status", 0);
        switch (uploadStatus) {
            case StickerPack.EXT_UPLOAD_START:
                UploadIconHelper.startUpload(uploadIconView, true, UploadIconHelper.Type.UPLOAD);
                // The stored status moves to progress, so a later bind keeps the spinner instead
                // of starting the upload animation again.
                packInfo.getExtras().putExtra("upload_status", StickerPack.EXT_UPLOAD_PROGRESS);
                break;
            case StickerPack.EXT_UPLOAD_PROGRESS:
                // Skips rebuilding when the spinner drawable is already in place, so rebinding
                // during an upload does not restart it.
                if (!(uploadIconView.getDrawable() instanceof UploadSpinnerDrawable)) {
                    UploadIconHelper.showUploading(uploadIconView, true, UploadIconHelper.Type.UPLOAD);
                }
                break;
            case StickerPack.EXT_UPLOAD_SUCC:
                UploadIconHelper.showUploadFinished(uploadIconView);
                break;
            case StickerPack.EXT_UPLOAD_FAILED:
                UploadIconHelper.showUploadError(uploadIconView, true, UploadIconHelper.Type.UPLOAD);
                break;
        }

        trailingView.setVisibility(View.GONE);
        bindPreviewStickers(packInfo, context);

        bindWhitelistButton(whitelistIconView, item, callback);
    }

    /**
     * Adds up to four previews, each loaded from the pack's asset URI for its image file name, and
     * changes only the right margin. getStickers() is used without a null check, so the pack must
     * carry a sticker list.
     */
    private void bindPreviewStickers(final StickerPack packInfo, final Context context) {
        previewContainer.removeAllViews();
        int count = Math.min(4, packInfo.getStickers().size());
        for (int i = 0; i < count; i++) {
            SimpleDraweeView stickerView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_item_sticker_preview, previewContainer, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stickerView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, previewContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_item_margin), params.bottomMargin);
            stickerView.setLayoutParams(params);
            ImageLoadUtils.loadDraweeImage(stickerView, StickerPackLoader.stickerAssetUri(packInfo.getIdentifier(), packInfo.getStickers().get(i).getImageFileName()));
            previewContainer.addView(stickerView);
        }
    }
}
