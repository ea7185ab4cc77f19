/*
 * Binds a replaceable list of SearchSuggest items to word_item rows, each showing the item's key.
 * A tap calls the listener's onItemClick with that key and the constant flag "suggest".
 * SuggestItemAdapter reuses this class's holder, listener type and flag.
 */
package app.search5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.SearchSuggest

/**
 * Suggested words as plain word chips. A tap reports the word through [ClickListener].
 */
class SuggestHistoryAdapter(
    private val inflater: LayoutInflater,
    items: List<SearchSuggest>,
    private val listener: ClickListener?
) : RecyclerView.Adapter<SuggestHistoryAdapter.WordHolder>() {

    interface ClickListener {
        fun onItemClick(word: String?, flag: String?)
        fun onClearHistory(position: Int)
    }

    private var items: List<SearchSuggest> = items

    /**
     * Swaps the whole list and redraws every row.
     */
    fun setItems(items: List<SearchSuggest>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WordHolder(inflater.inflate(R.layout.word_item, parent, false))

    override fun onBindViewHolder(holder: WordHolder, position: Int) {
        val suggest = items[position]
        holder.word.text = suggest.key
        // The listener is nullable; when none is set, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(suggest.key, FLAG) }
    }

    class WordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val word: TextView = view.findViewById(R.id.word_tv)
    }

    companion object {
        /**
         * Sent as the second argument of every onItemClick from both suggestion adapters.
         */
        const val FLAG = "suggest"
    }
}
