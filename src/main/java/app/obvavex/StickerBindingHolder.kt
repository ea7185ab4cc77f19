/*
 * Wraps an inflated ad card root and binds its views once per holder.
 */
package app.obvavex

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.AdCardBinding2

class StickerBindingHolder(item: View) : RecyclerView.ViewHolder(item) {
    val binding = AdCardBinding2.bind(item)
}
