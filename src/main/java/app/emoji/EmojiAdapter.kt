/*
 * Lists a fixed set of emojis in a RecyclerView and reports the tapped one as a string. Each
 * position maps to one code point in emojiCodes. The holder turns that code point into text for
 * display, and the click listener builds the same string again for the callback set through
 * setListener.
 */
package app.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Every item uses a single view type, so onCreateViewHolder always creates an EmojiHolder.
 */
class EmojiAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setListener is called, and taps are ignored while it is null.
     */
    private var listener: ((String) -> Unit)? = null

    // Unicode code points of the offered emojis
    private val emojiCodes = listOf(
        128512, 128515, 128516, 128513, 128518, 128517,
        129315, 128514, 128579, 128521, 128522, 128519,
        129392, 128525, 129321, 128536, 9786, 128538,
        129394, 128523, 128540, 129322, 129297, 129303,
        129323, 129300, 129296, 129320, 128528, 128566,
        128527, 128580, 129317, 128524, 128532, 129316,
        128554, 128564, 128567, 129298, 129301, 129314,
        129326, 129319, 129397, 129398, 129396, 128565,
        129327, 129312, 129395, 129400, 128526, 129299,
        129488, 128562, 128563, 129402, 128551, 128552,
        128560, 128546, 128557, 128561, 128534, 128542,
        128553, 129393, 128548, 128545, 128544, 129324,
        128520, 128127, 128128, 9760, 128169, 129313,
        128121, 128123, 128125, 128570, 128568, 128569,
        128571, 128573, 128576, 128575, 128574, 128584,
        128585, 128586, 128139, 128152, 128157, 128150,
        128151, 128147, 128158, 128149, 10083, 128148,
        10084, 129505, 128155, 128154, 128153, 129294,
        128420, 128162, 128165, 128168, 128371, 128163,
        128173, 128164, 128075, 128406, 128076, 129295,
        9996, 129310, 129304, 128072, 128073, 128070,
        128071, 128077, 128078, 9994, 128074, 128079,
        129309, 128591, 128133, 128170, 129504, 128064,
        128069, 128068, 128118, 129490, 128102, 128103,
        129489, 129399, 128119, 129332, 128120, 128115,
        128114, 129493, 129333, 128112, 127877, 129334,
        129464, 129465, 129498, 129499, 129500, 129501,
        128134, 128131, 128378, 128111, 129494, 129495,
        129338, 127943, 9975, 127938, 127948, 127940,
        128018, 8001, 129454, 128058, 129418, 129437,
        128049, 129409, 128047, 128052, 128046, 128055,
        128061, 128060, 128062, 128020, 128375, 127801,
        128144, 129344, 9752, 127809, 127817, 127819,
        127820, 127825, 127814, 127805, 129374, 127830,
        129472, 127831, 127828, 127839, 127829, 127789,
        127790, 129370, 127863, 127866, 127867, 11088,
        127774, 127775, 9925, 9928, 127780, 127781,
        127783, 127785, 127752, 9748, 9889, 9731,
        128293, 128167, 127754, 127875, 10024, 127881,
        127882, 127873, 128176, 128188, 128138
    )


    inner class EmojiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val emojiView: TextView = itemView.findViewById(R.id.emoji_text)

        fun bindEmoji(code: Int) {
            // Character.toChars yields two UTF-16 chars for code points above 65535, so 128512
            // becomes a surrogate pair while 9786 stays a single char.
            emojiView.text = String(Character.toChars(code))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent and false gives the item the RecyclerView's layout params
        // without attaching it, since the RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_common_emoji_item, parent, false)
        return EmojiHolder(view)
    }

    /**
     * The count is the list length, so positions run from 0 to one less than the number of code
     * points.
     */
    override fun getItemCount(): Int = emojiCodes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check always passes here, because only EmojiHolder is ever created.
        if (holder is EmojiHolder) {
            val code = emojiCodes[position]
            holder.bindEmoji(code)
            // The click listener is replaced on each bind, so a recycled holder reports the code
            // of its current position rather than an earlier one.
            holder.itemView.setOnClickListener {
                listener?.invoke(String(Character.toChars(code)))
            }
        }
    }

    /**
     * Passing null stops tap reporting, and because the listener is read at tap time it can be
     * changed after items are bound.
     */
    fun setListener(listener: ((String) -> Unit)?) {
        this.listener = listener
    }
}
