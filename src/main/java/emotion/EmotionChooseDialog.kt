/*
 * Shows the saved emotion stickers in a bottom sheet as a three-column staggered grid and lets the
 * user pick which to pass on to the maker flow. Each resume reads the key list from
 * PreferenceStore on the IO dispatcher, reverses it, and refreshes the shared emotions and
 * selected lists that the adapter reads. On confirm, the selection is copied and passed through
 * the ad preloader. It then collects tags and per-sticker template ids from the stored emotion
 * info JSON and hands everything to makerProcess before dismissing. Long-pressing an item opens a
 * popup whose delete action removes the sticker and reloads the list.
 */
package emotion

import core.AppContext
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.ImageCardBinding
import app.binding.RecyclerPanelBinding
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.isGone
import app.sticker.cloud.UgcPackHelper
import app.sticker.ui3.StickerPopupHelper
import app.sticker2.LocalStickerHelper
import app.storage.PreferenceStore
import app.tools.ToolsAdMaker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UriUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class EmotionChooseDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so requireBinding throws if called outside
     * the view's lifetime.
     */
    private var binding: RecyclerPanelBinding? = null
    private var adapter: EmotionAdapter? = null
    var onDismissCallback: (() -> Unit)? = null
    var makerProcess: ToolsMakerProcess? = null

    private val emotions = ArrayList<String>()
    /**
     * True only until the first reload: that load selects everything, and later loads only prune
     * the existing selection.
     */
    private var loadAll = true
    /**
     * Selected keys survive reloads; the confirm button and each row's check mark are derived from
     * this list.
     */
    private val selected = ArrayList<String>()

    private fun requireBinding(): RecyclerPanelBinding = binding!!

    override fun getTheme(): Int {
        return R.style.SettingsBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerPanelBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume picks up the current stored key list each time the sheet
        // becomes visible.
        reloadEmotions()
    }

    override fun onStart() {
        super.onStart()

        // Stretch the bottom sheet to almost the full screen height
        val dialog: Dialog = dialog ?: return
        val container = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        container.setBackgroundResource(android.R.color.transparent)

        val screenHeight = AppContext.get().resources.displayMetrics.heightPixels
        // For example, on a 2000 px screen, if dpToPx(60f) gives 180, both the sheet height and
        // the peek height become 1820.
        val peekHeight = screenHeight - dpToPx(60f)

        val layoutParams = container.layoutParams
        // Setting the container height as well as the peek height makes the sheet open fully at
        // that size instead of wrapping its content.
        layoutParams.height = peekHeight

        val behavior = BottomSheetBehavior.from(container)
        behavior.setPeekHeight(peekHeight)

        view?.requestLayout()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        Analytics.logEvent("EmotionChoose_Dlg_Show")
    }

    private fun setupViews() {
        adapter = EmotionAdapter()
        requireBinding().recyclerView.apply {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@EmotionChooseDialog.adapter
        }

        requireBinding().rightPanel.setOnClickListener(::onConfirmClick)
        requireBinding().titleText.setOnClickListener(::dismissOnClick)
    }

    private fun onConfirmClick(view: View) {
        // A copy, so that toggling items after confirming cannot change the list handed to
        // saveSelected.
        val selectStickers = ArrayList<String>().apply { addAll(selected) }

        // Nothing happens unless at least one sticker is selected and isDisplayed(view) is false.
        if (!isDisplayed(view) && selectStickers.size >= 1) {
            makerProcess?.reportFinish("Emotion")
            Analytics.logEventWithParams("EmotionChoose_Complete_Click", hashMapOf("count" to selectStickers.size.toString()))

            ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
                saveSelected(selectStickers)
            }
        }
    }

    private fun dismissOnClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun saveSelected(stickers: ArrayList<String>) {
        // Runs in the view's lifecycle scope, so the work is cancelled if the view is destroyed
        // before it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            val templateIds = arrayListOf<String?>()
            val tags = arrayListOf<String>()

            // maybe emotion tags
            stickers.firstOrNull()?.let {
                if (it.startsWith("sticker_emotion_")) {
                    val fileName = "emotion_info_$it"
                    val info = PreferenceStore.getInstance().getString(fileName)
                    try {
                        val json = JSONObject(info)
                        val inputTags = json.getJSONArray("tags")
                        if (inputTags.length() > 0) {
                            val tagList = ArrayList<String>()
                            for (i in 0 until inputTags.length()) {
                                tagList.add(inputTags.getString(i))
                            }
                            tags.addAll(tagList)
                        }
                    } catch (t: Throwable) {
                    }
                }
            }

            // templateIds keeps the same order and size as stickers, with a null wherever a lookup
            // failed.
            for (sticker in stickers) {
                val templateId = fetchTemplateId(sticker)
                templateIds.add(templateId)
            }

            makerProcess?.openEmotionSelection(
                requireActivity(), stickers, tags, templateIds,
                "emotion", "Emotion"
            )
            onDismissCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Reads the "emotion_info_<path>" JSON on the IO dispatcher. Any failure, such as a missing
     * entry, invalid JSON or no templateId field, gives null instead of throwing.
     */
    private suspend fun fetchTemplateId(path: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                val key = "emotion_info_${path}"
                val infoStr = PreferenceStore.getInstance().getString(key)
                val json = JSONObject(infoStr)
                json.getString("templateId")
            } catch (t: Throwable) {
                null
            }
        }
    }

    private fun reloadEmotions() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Back on the main thread after the IO fetch, so the adapter's list changes only where
            // it is read.
            emotions.clear()
            emotions.addAll(fetchEmotionKeys())

            if (loadAll) {
                selected.addAll(emotions)
                loadAll = false
            } else {
                // Drops selections whose key is gone. For example, selected [a, b] with emotions
                // [b, c] becomes [b]; c is not auto-selected.
                selected.removeAll { !emotions.contains(it) }
            }

            adapter?.notifyDataSetChanged()
            // The confirm bar is hidden whenever nothing is selected.
            requireBinding().bottomContainer.isGone = selected.isEmpty()
        }
    }

    private suspend fun fetchEmotionKeys(): ArrayList<String> {
        return withContext(Dispatchers.IO) {
            val result = arrayListOf<String>()

            val fromStore = PreferenceStore.getInstance().getStringArray("EmotionStickerKey")
            result.addAll(fromStore)

            // new first
            result.reverse()

            return@withContext result
        }
    }

    inner class EmotionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_card, parent, false)
            return EmotionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return emotions.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EmotionViewHolder) {
                val key = emotions[position]
                // Captured at bind time; the click handler relies on notifyItemChanged rebinding
                // the row so this value stays current.
                val isSelected = selected.contains(key)

                holder.itemView.setOnClickListener { view ->
                    if (isDisplayed(view)) {
                        return@setOnClickListener
                    }

                    if (isSelected) {
                        selected.remove(key)
                    } else {
                        selected.add(key)
                    }

                    requireBinding().bottomContainer.isGone = selected.isEmpty()
                    // Rebinding refreshes this row's check mark and the isSelected value its click
                    // listener captured.
                    notifyItemChanged(position)
                }

                holder.itemView.setOnLongClickListener { view ->
                    Analytics.logEvent("EmotionChoose_Item_Long_Click")
                    // The popup is anchored to the dialog window's decor view and is skipped if
                    // the dialog has no window.
                    val windowView = dialog?.window?.decorView
                    if (windowView != null) {
                        showShareMenu(view, windowView, key)
                    }
                    return@setOnLongClickListener true
                }

                val item = holder.binding
                // Local storage paths load as file URIs; any other key is resolved through
                // StickerPackLoader.
                val uri = if (UriUtils.isLocalStoragePath(key)) {
                    Uri.fromFile(File(key))
                } else {
                    StickerPackLoader.stickerFileUri(key)
                }

                ImageLoadUtils.loadCenterCropUri(item.checkImage, uri)

                item.checkBtn.isGone = !isSelected
            }
        }

        private fun showShareMenu(view: View, viewGroup: View, path: String) {
            // An empty path shows no popup.
            if (StringUtils.isEmpty(path)) {
                return
            }

            StickerPopupHelper.showPopupEnabled(
                activity,
                viewGroup,
                "emotion_choose",
                view,
                path,
                object : StickerPopupHelper.StickerPopupListener {
                    // Share, edit and keyword actions do nothing in this screen.
                    override fun onShareClick(path: String) {
                    }

                    override fun onEditClick(path: String) {
                    }

                    override fun onKeywordClick(keyword: String, link: String) {
                    }

                    override fun onDeleteClick(path: String) {
                        // Delete and then refresh
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Both removals run on the IO dispatcher. The reload that follows
                            // prunes the deleted key from selected and redraws the grid.
                            withContext(Dispatchers.IO) {
                                UgcPackHelper.removeStickerFromPacks(path)
                                LocalStickerHelper.deleteEmotionSticker(path)
                            }
                            reloadEmotions()
                        }
                    }
                }
            )
        }

        inner class EmotionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Bound once per holder, so onBindViewHolder reuses the same view references for every
             * item it shows.
             */
            val binding = ImageCardBinding.bind(itemView)
        }
    }
}
