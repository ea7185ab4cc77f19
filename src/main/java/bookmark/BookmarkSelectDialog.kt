/*
 * Dialog that lists the collections available for the current sticker, lets the user toggle each
 * one, and on completion compares the toggles with the preset names. Callers set the sticker,
 * addNames, setRequestApi and setSourceType before showDialog, because onViewCreated reads them on
 * the first load. loadItems fetches collections on the IO dispatcher and rebuilds one row per
 * collection. The items list and each collection's visible flag hold the selection: row clicks
 * flip it and onCompleteClick reads it. Creating a new bookmark reloads the list and keeps the
 * earlier picks.
 */
package bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.collection.data.CollectionManager
import app.collection.data.StickerCollection
import bookmark.databinding.BookmarkItemBinding
import bookmark.databinding.DialogBookmarkSelectBinding
import com.calrolin.collection.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarkSelectDialog : BaseBindingDialog<DialogBookmarkSelectBinding>() {
    /**
     * Collection names preselected on the first load; onCompleteClick compares the final selection
     * against them.
     */
    private lateinit var names: MutableList<String>
    /**
     * Passed to every CollectionManager call here; stays Int.MAX_VALUE unless setSourceType is
     * called.
     */
    private var sourceType: Int = Int.MAX_VALUE
    /**
     * Collections currently shown, in row order; each one's visible flag is its selection state.
     */
    private lateinit var items: MutableList<StickerCollection>
    private var requestApi: Boolean
    private var callback: ((Boolean, List<StickerCollection>) -> Unit)? = null

    init {
        requestApi = true
        names = mutableListOf()
        items = mutableListOf()
    }

    /**
     * With initial true the preset names are applied; with false, rows already selected stay
     * selected and the first collection of the new list is selected as well. Dismisses the dialog
     * when there is no sticker.
     */
    private fun loadItems(initial: Boolean) {
        val current = sticker
        if (current == null) {
            dismiss()
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                val list = withContext(Dispatchers.IO) {
                    CollectionManager.getCollectionsForSticker(sourceType, current, true)
                }
                // This snapshot must be taken before items is cleared below, or the previous
                // selection would be lost.
                val selected = items.filter { it.visible }.toMutableList()
                // keep the current selection and also select the first collection
                if (!initial) {
                    list.firstOrNull()?.let { selected.add(it) }
                }
                items.clear()
                binding?.container?.removeAllViews()
                for (collection in list) {
                    // On the first pass, a collection whose name is not in names keeps whatever
                    // visible value the fetch returned.
                    if (initial) {
                        if (names.contains(collection.name)) {
                            collection.visible = true
                        }
                    } else {
                        // Matched by name. For example, a previous selection [A] plus a new first
                        // item N leaves A and N selected and clears the rest.
                        collection.visible = selected.any { it.name == collection.name }
                    }
                    val itemBinding = BookmarkItemBinding.inflate(LayoutInflater.from(context))
                    itemBinding.name.text = collection.name

                    itemBinding.count.text = getString(R.string.bookmark_sticker_count, collection.stickers.size)
                    SelectIconBinder.bindIcon(collection, itemBinding.select)
                    // The tag is shown only when anim equals 1.
                    itemBinding.animTag.visibility = if (collection.anim != 1) View.GONE else View.VISIBLE
                    // Toggling changes the same object held in items, so onCompleteClick sees the
                    // change.
                    itemBinding.root.setOnClickListener {
                        collection.visible = !collection.visible
                        SelectIconBinder.bindIcon(collection, itemBinding.select)
                    }
                    binding?.container?.addView(itemBinding.root)
                    items.add(collection)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tv = view.findViewById<View>(R.id.title) as? TextView
        tv?.setText(getString(R.string.bookmark_dialog_title, "..."))
        bindClickListeners()
        loadItems(true)
    }

    private fun bindClickListeners() {
        val binding = binding ?: return
        binding.cancel.setOnClickListener(this::onCancelClick)
        binding.bookmarkNew.setOnClickListener(this::onBookmarkNewClick)
        binding.complete.setOnClickListener(this::onCompleteClick)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onBookmarkNewClick(view: View) {
        Analytics.logEvent("Bookmark_New_Click")
        val dialog  = BookmarkCreateDialog()
        dialog.showCreateDialog(
            childFragmentManager,
             sticker!!.anim == 1,
        ) { changed, _ ->
            if (changed) {
                // Reloads with initial false, so the first collection of the refreshed list is
                // selected alongside the current picks.
                loadItems(false)
            }
        }
    }

    /**
     * Calls queryStickers for each preset name that is no longer selected. Preset names that are
     * still selected are dropped, so only newly selected names reach addStickerToCollections. For
     * example, names [A, B] and selection [B, C] give queryStickers for A and
     * addStickerToCollections with [C]. The callback gets whether anything is selected, plus the
     * returned list.
     */
    private fun onCompleteClick(view: View) {
        val selected = items.filter { it.visible }

        Analytics.logEvent("Bookmark_Complete_Click")

        val selectedNames = selected.map { it.name }.toMutableList()

        for (name in names) {
            if (!selectedNames.contains(name)) {
                CollectionManager.queryStickers(sticker!!.id, name, sourceType)
            } else {
                selectedNames.remove(name)
            }
        }
        val sticker = sticker!!
        val updated =  CollectionManager.addStickerToCollections(sticker,requestApi,selectedNames)
        if(selected.isNotEmpty()) {
            ToastUtils.instance.showSuccessToast()
        }
        callback?.invoke(selected.isNotEmpty(), updated)
        dismiss()
    }

    /**
     * The callback is stored before showing so that onCompleteClick can invoke it.
     */
    fun showDialog(manager: FragmentManager, callback: ((Boolean, List<StickerCollection>) -> Unit)?) {
        this.callback = callback
        Analytics.logEvent("Bookmark_ListDlg_Show")
        show(manager, "dialog_bookmark_select")
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): DialogBookmarkSelectBinding {
        return DialogBookmarkSelectBinding.inflate(inflater, container, false)
    }

    /**
     * Null is ignored, and names accumulate across calls, duplicates included.
     */
    fun addNames(names: List<String>?) {
        names ?: return
        this.names.addAll(names)
    }

    fun setRequestApi(requestApi: Boolean) {
        this.requestApi = requestApi
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

}
