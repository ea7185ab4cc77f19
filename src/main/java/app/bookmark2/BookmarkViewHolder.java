/*
 * Binds one online bookmark row: author name and avatar, subscriber and sticker counts, click
 * handling and up to five sticker previews. bind does all the work. Before it fills the preview
 * slots, it strips reported stickers from the list that getPreviews returns. hidePreviews is the
 * only method here that makes slots invisible again.
 */
package app.bookmark2;

import app.sticker2.LocalStickerHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.OnlineBookmark;
import com.bratelio.sticker.pojo.OnlineBookmarkSticker;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.NumberFormatter;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.sticker.item.BaseItemViewHolder;
import app.sticker.item.OnlineBookmarkItem;

public class BookmarkViewHolder extends BaseItemViewHolder {

    private SimpleDraweeView avatar;
    private TextView nameText;
    private TextView authorLink;
    private TextView subscribeCountText;
    private TextView stickerCountText;
    /**
     * Exactly five preview slots, filled from index 0. The list fragment drops bookmarks with
     * fewer than five previews, but stickers removed here for being reported can leave fewer.
     */
    private SimpleDraweeView[] previewViews;
    private View container;
    private ImageView badgeIcon;

    public BookmarkViewHolder(@NonNull View itemView) {
        super(itemView);
        this.container = itemView.findViewById(R.id.container);

        this.avatar = itemView.findViewById(R.id.author_avatar);
        this.nameText = itemView.findViewById(R.id.tv_author_name);
        this.authorLink = itemView.findViewById(R.id.tv_author_link);

        this.subscribeCountText = itemView.findViewById(R.id.subscribe_count_text);
        this.stickerCountText = itemView.findViewById(R.id.sticker_count_text);
        this.badgeIcon = itemView.findViewById(R.id.badge_icon);

        previewViews = new SimpleDraweeView[5];
        previewViews[0] = itemView.findViewById(R.id.imv_preview_sticker_0);
        previewViews[1] = itemView.findViewById(R.id.imv_preview_sticker_1);
        previewViews[2] = itemView.findViewById(R.id.imv_preview_sticker_2);
        previewViews[3] = itemView.findViewById(R.id.imv_preview_sticker_3);
        previewViews[4] = itemView.findViewById(R.id.imv_preview_sticker_4);
    }

    /**
     * Removes reported sticker ids in place from the list it is given, so bind's later loop sees
     * the shorter list; a null or empty list is left untouched.
     */
    private void removeHiddenPreviews(List<OnlineBookmarkSticker> preview) {
        if (!CollectionUtils.isEmptyCollection(preview)) {
            Set<String> ids = LocalStickerHelper.getReportedStickerIds();
            // Remove hidden stickers.
            for (Iterator<OnlineBookmarkSticker> it = preview.iterator(); it.hasNext(); ) {
                OnlineBookmarkSticker s = it.next();
                if (ids.contains(s.getId())) {
                    it.remove();
                }
            }
        }
    }

    public void hidePreviews() {
        for (SimpleDraweeView preview : previewViews) {
            preview.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(OnlineBookmarkItem res, ClickGuard.ItemClickListener callback) {
        OnlineBookmark bookmarkInfo = res.getData();
        if (bookmarkInfo == null) {
            return;
        }
        Context context = container.getContext();

        // bind requires author info to be present. An empty name sets blank text, so a recycled
        // row does not keep the previous author.
        String authorName = bookmarkInfo.getAuthorInfo().getName();
        if (!TextUtils.isEmpty(authorName)) {
            nameText.setText(authorName);
        } else {
            nameText.setText("");
        }
        // Holds 1 when the bookmark is subscribed and 0 otherwise, and is added to
        // getSubscribeCount(); for example, 999 with a subscription sends "1000" to formatToK.
        int stickerCount = bookmarkInfo.isSubscribed() ? 1 : 0;

        ImageLoadUtils.loadDraweeUrl(avatar, bookmarkInfo.getAuthorInfo().getAvatar());

        subscribeCountText.setText(NumberFormatter.INSTANCE.formatToK(String.valueOf(bookmarkInfo.getSubscribeCount()+ stickerCount)));
        stickerCountText.setText(bookmarkInfo.getStickerCount() + "");


        // The row and the author link both report the same item, and taps that isFastClick flags
        // are ignored.
        container.setOnClickListener(view -> {
            if (ActivityUtils.isFastClick(view)) {
                return;
            }
            callback.onItemClick(res);
        });
        authorLink.setOnClickListener(view -> {
            if (ActivityUtils.isFastClick(view)) {
                return;
            }
            callback.onItemClick(res);
        });

        List<OnlineBookmarkSticker> preview = bookmarkInfo.getPreviews();
        removeHiddenPreviews(preview);
        // Fills slots 0 through min(5, preview size) - 1 and makes them visible. For example, 3
        // previews fill slots 0-2 and leave slots 3-4 as they were; hidePreviews is what hides
        // them.
        for (int i = 0; i < previewViews.length && preview != null && i < preview.size(); i++) {
            OnlineBookmarkSticker sticker = preview.get(i);
            SimpleDraweeView imageView = previewViews[i];
            imageView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadDraweeUrl(imageView, sticker.getThumb());
        }
    }
}
