/*
 * Lists the view model's current packs as single-choice radio rows, and a row tap calls
 * selectPack. It keeps no copy of the packs or the selection and reads both state flows on every
 * bind, so the owner has to notify the adapter after either flow changes.
 */
package sticker.pack.chooser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RadioItemBinding
import com.bratelio.sticker.pack.countStickers
import com.bratelio.sticker.pojo.StickerPack

class PackListAdapter(private val viewModel: SaveToPackViewModel) :
    RecyclerView.Adapter<PackListAdapter.PackViewHolder>() {
    /**
     * Read live on each access, so getItemCount and onBindViewHolder always see the same list
     * value.
     */
    val packs: List<StickerPack> get() = viewModel.packsState.value
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        return PackViewHolder(RadioItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        val stickerPack = packs[position]
        holder.binding.title.text = stickerPack.name
        holder.binding.subtitle.text = "${stickerPack.countStickers()} Stickers"
        // Matched by identifier, so a reloaded instance of the same pack still shows as checked.
        holder.binding.radioButton.isChecked = viewModel.selectedPackState.value?.identifier == stickerPack.identifier
        // Taps fall through to the row's click listener, which does the selecting.
        holder.binding.radioButton.isClickable = false
        holder.binding.packIsAnim.visibility = if (stickerPack.isAnimatedStickerPack) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            viewModel.selectPack(stickerPack)
        }
    }

    override fun getItemCount(): Int = packs.size

    class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = RadioItemBinding.bind(itemView)

    }

}
