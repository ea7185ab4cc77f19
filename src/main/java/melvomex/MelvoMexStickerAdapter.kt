/*
 * Flattens four inputs (device sticker paths, selection, downloading items and recommended items)
 * into one cells list that the RecyclerView reads. Each setter replaces its input and rebuilds
 * every cell. Binding reads the cell's kind to choose the image source and click behaviour. The
 * actions are lambdas the screen sets, and an unset one makes its click do nothing.
 */
package melvomex

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.UriUtils
import app.binding.DraweePanelBinding
import app.extensions.isGone
import java.io.File

/**
 * The grid of the pack edit screen: an add cell (gallery), the stickers on this device (selected
 * ones dimmed), the online stickers downloading, the recommended online stickers, and a "more"
 * cell that opens the search. With no sticker on this device the add cell goes back instead.
 */
internal class MelvoMexStickerAdapter(private val viewModel: OnlineStickerViewModel) :
    RecyclerView.Adapter<MelvoMexStickerAdapter.CellHolder>() {

    /**
     * kind is one of the view-type constants below; item is null for the add and footer cells.
     */
    private class Cell(val kind: Int, val item: Typed? = null)

    private var localStickers: List<String> = emptyList()
    private var selected: List<Typed> = emptyList()
    private var downloading: List<OnlineStickerItem> = emptyList()
    private var recommended: List<OnlineStickerItem> = emptyList()
    private var editMode = false
    private var cells: List<Cell> = emptyList()

    private var onLocalStickerClick: ((String) -> Unit)? = null
    private var onOnlineStickerSelect: ((Typed) -> Unit)? = null
    private var onItemLongClick: ((View, Typed) -> Unit)? = null
    private var onOnlineStickerClick: ((OnlineSticker) -> Unit)? = null
    private var onEmptyAddClick: (() -> Any?)? = null
    private var onFooterClick: (() -> Unit)? = null
    private var onBigAddClick: (() -> Unit)? = null

    fun setOnLocalStickerClick(l: (String) -> Unit) { onLocalStickerClick = l }
    fun setOnOnlineStickerSelect(l: (Typed) -> Unit) { onOnlineStickerSelect = l }
    fun setOnItemLongClick(l: (View, Typed) -> Unit) { onItemLongClick = l }
    fun setOnOnlineStickerClick(l: (OnlineSticker) -> Unit) { onOnlineStickerClick = l }
    fun setOnEmptyAddClick(l: () -> Any?) { onEmptyAddClick = l }
    fun setOnFooterClick(l: () -> Unit) { onFooterClick = l }
    fun setOnBigAddClick(l: () -> Unit) { onBigAddClick = l }

    /**
     * Each setter rebuilds the whole list and calls notifyDataSetChanged, so any update costs a
     * full rebind.
     */
    fun setLocalStickers(names: List<String>) { localStickers = names; rebuild() }
    fun setSelectedStickers(items: List<Typed>) { selected = items; rebuild() }
    fun setDownloadingStickers(items: List<OnlineStickerItem>) { downloading = items; rebuild() }
    fun setRecommendStickers(items: List<OnlineStickerItem>) { recommended = items; rebuild() }

    /** While recommendations load, the online cells do not take clicks. */
    fun setEditMode(loading: Boolean) { editMode = loading; notifyDataSetChanged() }

    /**
     * The order is fixed: add cell, device stickers, downloading, recommended, footer. E.g. 2
     * device, 1 downloading and 3 recommended give 8 cells, with the downloading one at position 3
     * and the footer at 7. When all lists are empty there are 2 cells, EMPTY_ADD then FOOTER.
     */
    private fun rebuild() {
        val list = ArrayList<Cell>()
        list.add(Cell(if (localStickers.isEmpty()) EMPTY_ADD else BIG_ADD))
        localStickers.forEach { list.add(Cell(LOCAL, LocalStickerItem(it))) }
        downloading.forEach { list.add(Cell(DOWNLOADING, it)) }
        recommended.forEach { list.add(Cell(ONLINE, it)) }
        list.add(Cell(FOOTER))
        cells = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cells.size

    override fun getItemViewType(position: Int): Int = cells[position].kind

    /**
     * Every kind shares one layout; the kinds differ only in what binding does.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder =
        CellHolder(LayoutInflater.from(parent.context).inflate(R.layout.drawee_panel, parent, false))

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val cell = cells[position]
        val b = holder.binding
        // Holders are recycled across kinds, so the long-click listener, alpha and frame are reset
        // before each bind; the frame shows only on downloading cells.
        b.root.setOnLongClickListener(null)
        b.root.alpha = 1f
        b.frame.isGone = cell.kind != DOWNLOADING
        when (cell.kind) {
            BIG_ADD, EMPTY_ADD, FOOTER -> {
                b.image.setImageResource(R.drawable.ic_pack_add)
                b.root.setOnClickListener {
                    // The cell is captured per bind, so this chooses the action by the kind the
                    // cell had when bound.
                    when (cell.kind) {
                        BIG_ADD -> onBigAddClick?.invoke()
                        EMPTY_ADD -> onEmptyAddClick?.invoke()
                        else -> onFooterClick?.invoke()
                    }
                }
            }
            LOCAL -> {
                val item = cell.item as LocalStickerItem
                // A local storage path loads as a file uri; anything else is treated as a file
                // name and resolved by StickerPackLoader.
                val uri = if (UriUtils.isLocalStoragePath(item.path)) Uri.fromFile(File(item.path))
                else StickerPackLoader.stickerFileUri(item.path)
                ImageLoadUtils.loadDraweeImage(b.image, uri)
                // Selection is matched by path against the local items in selected; a match dims
                // the cell to half opacity.
                b.root.alpha = if (selected.any { it is LocalStickerItem && it.path == item.path }) 0.5f else 1f
                b.root.setOnClickListener { onLocalStickerClick?.invoke(item.path) }
                // Returning true consumes the long press so no click follows.
                b.root.setOnLongClickListener { onItemLongClick?.invoke(it, item); true }
            }
            DOWNLOADING, ONLINE -> {
                val item = cell.item as OnlineStickerItem
                ImageLoadUtils.loadDraweeUrl(b.image, item.sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM))
                b.root.setOnClickListener {
                    // editMode is read at click time, so cells bound earlier obey the current
                    // value.
                    if (editMode) return@setOnClickListener
                    // Recommended cells open the sticker; downloading cells pass the whole item to
                    // the select action.
                    if (cell.kind == ONLINE) onOnlineStickerClick?.invoke(item.sticker)
                    else onOnlineStickerSelect?.invoke(item)
                }
            }
        }
    }

    class CellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = DraweePanelBinding.bind(itemView)
    }

    private companion object {
        const val BIG_ADD = 0
        const val EMPTY_ADD = 1
        const val LOCAL = 2
        const val DOWNLOADING = 3
        const val ONLINE = 4
        const val FOOTER = 5
    }
}
