/*
 * Same row binding as SuggestHistoryAdapter, but the list starts empty and arrives only through
 * setItems, and rows are inflated from the parent's context instead of a supplied inflater.
 */
package app.search5

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.SearchSuggest

/**
 * Suggested words in a grid (two-column or staggered). A tap reports the word.
 */
class SuggestItemAdapter(
    private val listener: SuggestHistoryAdapter.ClickListener?
) : RecyclerView.Adapter<SuggestHistoryAdapter.WordHolder>() {

    /**
     * Empty until setItems is called, so the grid shows no rows at first.
     */
    private var items: List<SearchSuggest> = emptyList()

    fun setItems(items: List<SearchSuggest>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SuggestHistoryAdapter.WordHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.word_item, parent, false)
    )

    override fun onBindViewHolder(holder: SuggestHistoryAdapter.WordHolder, position: Int) {
        val suggest = items[position]
        holder.word.text = suggest.key
        // Taps report the same flag as the word chips, so the listener cannot tell this grid's
        // taps apart from theirs.
        holder.itemView.setOnClickListener { listener?.onItemClick(suggest.key, SuggestHistoryAdapter.FLAG) }
    }
}
