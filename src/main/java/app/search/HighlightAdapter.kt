/*
 * Shows a list of strings in rows, colors the first place each one contains the current query, and
 * passes row taps to a callback. updateData swaps the list and the query together and redraws
 * every row. onBindViewHolder looks up the query in each item and sets either the plain text or a
 * copy with a color span.
 */
package app.search

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageTextRowBinding
import app.extensions.isDisplayed
import com.bratelio.sticker.R
import core.AppContext

class HighlightAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<String> = ArrayList()
    /**
     * Null until setOnItemClick is called, so taps do nothing until then.
     */
    private var onItemClick: ((value: String) -> Unit)? = null

    private var query = ""

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ImageTextRowBinding.bind(itemView)
    }

    /**
     * The span covers start to start + query.length, and start comes from indexOf, so the range
     * stays inside s. For example, "cats" with the query "at" colors indexes 1 up to 3.
     */
    private fun highlight(s: String, start: Int): CharSequence {
        val spannable = SpannableString(s)
        spannable.setSpan(HighlightClickSpan(), start, start + query.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun handleClick(value: String, view : View) {
        // A tap is dropped whenever isDisplayed() is true for the tapped row view.
        if (view.isDisplayed()) return

        onItemClick?.invoke(value)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(value: List<String>, query: String) {
        // The items and the query are set before the notify call so that every rebound row is
        // searched with the query that matches its list.
        this.items = value
        this.query = query
        this.notifyDataSetChanged()
    }

    fun setOnItemClick(block: ((value: String) -> Unit)?) {
        this.onItemClick = block
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_text_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder){
            val item = items[position]
            // The listener is set again on each bind because holders are reused, and each listener
            // captures its own row's item.
            holder.itemView.setOnClickListener { handleClick(item, it) }

            // Only the first match is found; -1 means no match, so the item is shown without a
            // span.
            val searchAt = items[position].indexOf(string = query)
            holder.binding.valueText.text = if (searchAt < 0) item else highlight(item, searchAt)
        }
    }

    /**
     * Its onClick does nothing, so the span only changes the drawing: it reads the color resource
     * at each draw and turns off the underline.
     */
    class HighlightClickSpan : ClickableSpan() {

        override fun onClick(widget: View) {}

        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.color = ContextCompat.getColor(AppContext.getContext(), R.color.text_color_488second)
            textPaint.isUnderlineText = false
        }
    }
}
