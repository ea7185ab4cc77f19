/*
 * Draws a list card's selection state: a selected entity shows its 1-based order in the selection
 * as a round numbered badge and a white stroke, while an unselected one hides the badge and gets a
 * grey stroke.
 */
package app.select.holder

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardItemBinding3
import core.AppContext
import app.extensions.dpToPx
import selection.SelectableEntity
import textdrawable.AvatarGenerator

class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding: CardItemBinding3 = CardItemBinding3.bind(itemView)

    fun bind(current: SelectableEntity, selects: List<SelectableEntity>) {
        if (selects.contains(current)) {
            // Badge numbers follow the order of selects, so removing an earlier entity renumbers
            // later ones once they are rebound.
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
                // INVISIBLE keeps the badge's space, so the card does not shift when selection
                // changes.
                multiNum.visibility = View.INVISIBLE
                cardView.strokeColor = Color.parseColor("#CCCCCC")
                cardView.strokeWidth = 1.5f.dpToPx()
            }
        }
    }
}
