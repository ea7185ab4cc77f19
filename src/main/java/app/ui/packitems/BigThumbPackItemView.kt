/*
 * Binds a pack card with one large thumbnail and three smaller ones, taken in order from the
 * pack's medium-size thumbnail list; a missing thumbnail leaves its view invisible.
 */
package app.ui.packitems

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils

class BigThumbPackItemView : PackItemView(R.layout.item_pack_one_big) {
    override fun bindContent(view: View, pack: OnlineStickerPack) {
        val thumbs = pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)
        val bigThumb: SimpleDraweeView = view.findViewById(R.id.big_thumb)
        val subViews = listOf(
            view.findViewById<SimpleDraweeView>(R.id.img_1),
            view.findViewById<SimpleDraweeView>(R.id.img_2),
            view.findViewById<SimpleDraweeView>(R.id.img_3)
        )

        // Thumbnail 0 goes to the big view and thumbnails 1 to 3 go to the small ones, so a pack
        // with two thumbnails shows the big view and img_1 only.
        bindThumb(bigThumb, thumbs.getOrNull(0))
        subViews.forEachIndexed { index, imageView ->
            bindThumb(imageView, thumbs.getOrNull(index + 1))
        }
    }

    private fun bindThumb(view: SimpleDraweeView, url: String?) {
        val hierarchy = view.hierarchy as com.facebook.drawee.generic.GenericDraweeHierarchy
        // Every view gets 4 dp rounded corners, even one about to be hidden; a null or empty URL
        // skips loading.
        hierarchy.setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(DisplayUtils.dpToPx(4f).toFloat()))
        view.visibility = if (StringUtils.isEmpty(url)) View.INVISIBLE else View.VISIBLE
        if (!StringUtils.isEmpty(url)) {
            ImageLoadUtils.loadDraweeUrl(view, url)
        }
    }
}
