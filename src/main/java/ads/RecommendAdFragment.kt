/*
 * A plain variant of the recommend dialog with no ad slot: it inflates RecommendAdFragmentBinding,
 * picks the action icon by isStickerEnabled(), and exposes the bound views through its getters.
 */
package ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.binding.RecommendAdFragmentBinding

class RecommendAdFragment : HDStickerDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept so the getters below can reach its views; before inflation they
        // return null or an empty list.
        return RecommendAdFragmentBinding.inflate(inflater, container, false).apply { binding = this }.root
    }

    override fun initContent() {
        binding?.actionIcon?.setImageResource(if (isStickerEnabled()) R.drawable.hd_sticker_ad_button_pro else R.drawable.hd_sticker_ad_button)
    }

    override fun getThumbnailViews(): List<ImageView> = binding?.let { v ->
        listOf(v.thumbnail1, v.thumbnail2, v.thumbnail3, v.thumbnail4)
    } ?: emptyList()

    override fun getThumbnailImage(): ImageView? = binding?.thumbnailImage

    override fun getGetButton(): View? = binding?.actionButton

    override fun getCloseButton(): View? = binding?.close

    override fun getLoadingView(): View? = binding?.loading

    private var binding: RecommendAdFragmentBinding? = null
}
