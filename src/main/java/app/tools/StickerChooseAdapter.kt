/*
 * Supplies a single full-width promo card for a staggered sticker grid. On bind, it reads the
 * "maker_choose" diversion from remote config. When the first install flag is set, the card shows
 * its image and, on tap, launches the diversion and logs an analytics event. Otherwise the card is
 * hidden but still takes up its space.
 */
package app.tools

import events.EventParamsBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.StickerChooseItemBinding
import app.diversion.DiversionInfo
import app.diversion.DiversionManager
import com.bratelio.sticker.utils.ImageLoadUtils

class StickerChooseAdapter : RecyclerView.Adapter<StickerChooseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.sticker_choose_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // The list always holds exactly one card.
        return 1
    }

    private fun onExtendClicked(
        diversion: DiversionInfo,
        holder: ViewHolder,
        view: View?,
    ) {
        // The diversion is launched with the sticker label text and the "maker_extend" source tag.
        diversion.launch(holder.itemView.context, holder.itemView.context.resources.getString(R.string.text_sticker), "maker_extend")
        val params = EventParamsBuilder.newBuilder()
            .put("portal", "etemplate")
            .build()
        Analytics.logEvent("StickerChoose_Extend_Click", params)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView
        // When the view has no layout params, nothing is bound and the card stays as inflated.
        if (item.layoutParams != null) {
            val lp = item.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                // Full span stretches the card across every column of the staggered grid.
                lp.isFullSpan = true
            }

            // The config is read again on every bind, so a changed flag shows up the next time the
            // card is bound.
            val diversion = DiversionManager.fromRemoteConfig("maker_choose")
            if (diversion.installFlags.first) {
                holder.itemView.setOnClickListener {
                    onExtendClicked(diversion, holder, it)
                }
                ImageLoadUtils.loadImageResource(holder.binding.image, R.drawable.pic_sticker_choose)
            } else {
                // INVISIBLE keeps the card's space in the grid, and no click listener is attached.
                holder.itemView.visibility = View.INVISIBLE
            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = StickerChooseItemBinding.bind(itemView)
    }
}
