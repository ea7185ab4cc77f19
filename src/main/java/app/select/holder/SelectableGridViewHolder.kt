/*
 * Draws a grid card's selection state: a selected entity gets a round badge showing its 1-based
 * place in the ordered selection and a white stroke, and an unselected one gets a hidden badge and
 * a grey stroke.
 */
package app.select.holder

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.AdCardBinding3
import core.AppContext
import app.extensions.dpToPx
import selection.SelectableEntity
import textdrawable.AvatarGenerator

class SelectableGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding: AdCardBinding3 = AdCardBinding3.bind(itemView)

    fun bind(current: SelectableEntity, selects: List<SelectableEntity>) {
        if (selects.contains(current)) {
            // Both contains and indexOf go by the entity's equals; the third entity in selects
            // gets badge 3.
            val pos = selects.indexOf(current) + 1
            val drawable = AvatarGenerator.builder().beginConfig()
                .useFont(ResourcesCompat.getFont(AppContext.get(), 2131296275))
                .fontSize(11f.dpToPx())
                .endConfig()
                .buildRound(
                    pos.toString(),
                    ContextCompat.getColor(itemView.context, 2131099815)
                )
            binding.run {
                multiNum.visibility = View.VISIBLE
                multiNum.setImageDrawable(drawable)
                cardView.strokeColor = Color.parseColor("#FFFFFF")
                cardView.strokeWidth = 1.5f.dpToPx()
            }
        } else {
            binding.run {
                // INVISIBLE, unlike GONE, keeps the badge's space, so the card layout does not
                // shift.
                multiNum.visibility = View.INVISIBLE
                cardView.strokeColor = Color.parseColor("#CCCCCC")
                cardView.strokeWidth = 1.5f.dpToPx()
            }
        }
    }
}
