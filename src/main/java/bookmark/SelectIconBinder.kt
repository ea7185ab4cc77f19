/*
 * Sets an ImageView to the selected or unselected bookmark icon, depending on the collection's
 * visible flag.
 */
package bookmark

import android.widget.ImageView
import app.collection.data.StickerCollection
import com.calrolin.collection.R

object SelectIconBinder {

    fun bindIcon(item: StickerCollection, ivSelect: ImageView) {
        if (item.visible) {
            ivSelect.setImageResource(R.drawable.ic_bookmark_selected)
        } else {
            ivSelect.setImageResource(R.drawable.ic_bookmark_unselected)
        }
    }
}
