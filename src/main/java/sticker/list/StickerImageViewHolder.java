/*
 * Holder made for OnlineStickerGroup rows. It finds its image view once at construction by a
 * numeric resource id, and it binds nothing itself.
 */
package sticker.list;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class StickerImageViewHolder extends StickerBaseViewHolder {

    private final SimpleDraweeView imageView;

    public StickerImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(2131363376);
    }

}
