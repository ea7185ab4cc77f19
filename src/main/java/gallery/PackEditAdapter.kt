/*
 * Paging-style list adapter that draws gallery media as selectable cards for the pack editor. Each
 * bind reads the shared view model: `firstSelectedFlag` decides whether a card can be picked or
 * only shows a mixing warning, and `selectedMedia` decides its check icon. Card taps go through
 * `handleItemClick`, which enforces the `pageSize` limit before handing the item to the listener
 * the fragment registers. The adapter changes no selection itself, so icons only refresh when the
 * owner rebinds after the view model changes.
 */
package gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.ImageLoadUtils
import core.AppContext
import app.binding.CardItemBinding7
import log.Logger2
import adapter.BaseListAdapter

class PackEditAdapter(
    private val viewModel: PackEditorGalleryViewModel
) : BaseListAdapter<MediaFileEntity, RecyclerView.ViewHolder>(MediaFileDiffCallback()) {

    class GalleryViewHolder(
        val binding: CardItemBinding7
    ) : RecyclerView.ViewHolder(binding.root)
    /**
     * While null, taps that pass the limit check have no effect.
     */
    private var onSelect: ((MediaFileEntity) -> Unit)? = null
    /**
     * Function reference to `handleItemClick`, shared by both check-click handlers so they apply
     * the same limit rule.
     */
    private val itemAction = ::handleItemClick as (MediaFileEntity, CardItemBinding7, RecyclerView.ViewHolder) -> Unit
    fun getViewModel() = viewModel


    fun setOnSelect(listener: ((MediaFileEntity) -> Unit)?) {
        onSelect = listener
    }

    /**
     * Example: with `pageSize` 30 and 30 items selected, tapping an unselected card shows the
     * toast, while tapping a selected one still reaches `onSelect`, which the fragment uses to
     * toggle it off.
     */
    private fun handleItemClick(item: MediaFileEntity, binding: CardItemBinding7, holder: RecyclerView.ViewHolder) {

        val selectSize = viewModel.selectedMedia.size
        val maxSelect = viewModel.pageSize
        Logger2.info("PackEditGallery", "selected size = $selectSize maxSelect = $maxSelect")

        // Only already selected items may be toggled once the limit is reached
        if (selectSize >= maxSelect && !viewModel.selectedMedia.contains(item)) {
            DebugToast.showShortToastById(AppContext.get(), 2131887144)
        } else {
            onSelect?.invoke(item)
        }
    }

    private fun onCheckClick(item: MediaFileEntity, holder: RecyclerView.ViewHolder, v: View) {
        (holder as GalleryViewHolder).binding.let {
            itemAction.invoke(item, it, holder)
        }
    }

    private fun onCheckClickSelected(item: MediaFileEntity, holder: RecyclerView.ViewHolder, v: View) {
        (holder as GalleryViewHolder).binding.let {
            itemAction.invoke(item, it, holder)
        }
    }

    /**
     * Bound to cards whose animation flag differs from the first selection, so they cannot be
     * added.
     */
    private fun onMixWarningClick(holder: RecyclerView.ViewHolder, v: View) {
        DebugToast.showShortToast(holder.itemView.context, "cant mix sticker")
    }

    /**
     * Click listeners are reassigned on every bind because the card's role depends on view model
     * state that changes between binds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null && holder is GalleryViewHolder) {
            val binding = holder.binding

            ImageLoadUtils.loadImageUri(binding.badge, item.mediaFile.uri)

            // A null flag means nothing is selected yet, so every card is pickable and no
            // placeholder overlay is shown.
            if (viewModel.firstSelectedFlag == null) {
                binding.placeholder.visibility = View.INVISIBLE
                binding.card.setOnClickListener { v: View -> onCheckClick(item, holder, v) }
            } else if (item.isAnim != viewModel.firstSelectedFlag) {
                binding.placeholder.visibility = View.VISIBLE
                binding.card.setOnClickListener { v: View -> onMixWarningClick(holder, v) }
            } else {
                binding.placeholder.visibility = View.INVISIBLE
                binding.card.setOnClickListener { v: View -> onCheckClickSelected(item, holder, v) }
            }

            // The icon reflects selection at bind time only, so the owner must rebind visible
            // items after `selectedMedia` changes.
            if (viewModel.selectedMedia.contains(item)) {
                binding.icon.setImageDrawable(
                    ResourcesCompat.getDrawable(holder.itemView.context.resources, R.drawable.icon_checked, null)
                )
            } else {
                binding.icon.setImageDrawable(
                    ResourcesCompat.getDrawable(holder.itemView.context.resources, R.drawable.icon_check, null)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false for attach leaves adding the view to the RecyclerView itself.
        val binding = CardItemBinding7.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GalleryViewHolder(binding)
    }
}
