package addmore

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.calrolin.common.utils.DisplayUtils

/**
 * The single "add more" tile put in front of a gallery list while only part of the gallery is
 * shared; a tap calls onAddMore, which asks for more photos. margins are start, top, end, bottom in
 * dp; source names the screen that shows the tile.
 */
class AddMoreAdapter(
    val source: String?,
    private val onAddMore: () -> Unit,
    private val margins: IntArray,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tile = ImageView(parent.context).apply {
            setImageResource(R.drawable.ic_list_add)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(100f)).apply {
                setMargins(dp(0), dp(1), dp(2), dp(3))
            }
        }
        return object : RecyclerView.ViewHolder(tile) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setOnClickListener { onAddMore() }
    }

    private fun dp(index: Int): Int = DisplayUtils.dpToPx(margins.getOrElse(index) { 0 }.toFloat())
}
