/*
 * Shows category tags as photo cards in a RecyclerView and passes the search term of a tapped card
 * to one listener. setTags replaces the whole list and redraws every row. Each bind loads the
 * tag's image and title and installs a new click handler for that row.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.isDisplayed
import app.binding.CardPhotoBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.TenorCategoriesTag

class TenorCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tags = mutableListOf<TenorCategoriesTag>()
    private var onTagClickListener: ((keyword: String) -> Unit)? = null
    val tagCount get() = tags.size

    fun setTags(newData: List<TenorCategoriesTag>) {
        tags.clear()
        tags.addAll(newData)
        // The list is swapped wholesale, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun setOnTagClickListener(listener: ((keyword: String) -> Unit)?) {
        onTagClickListener = listener
    }

    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = CardPhotoBinding.bind(view)
    }

    override fun getItemCount() = tags.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? TagViewHolder)?.let {
            val tag = tags[position]
            it.binding.apply {
                photo.setImageURI(tag.image)
                title.text = tag.searchterm
            }
            it.itemView.setOnClickListener { view ->
                if (!view.isDisplayed)
                    onTagClickListener?.invoke(tag.searchterm!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_photo, parent, false)
        return TagViewHolder(view)
    }
}
