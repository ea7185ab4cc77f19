/*
 * Shows the saved text stickers in a three-column grid inside a bottom sheet and lets the user
 * pick several of one kind, either all animated or all static. On confirm, it reads tags and
 * template ids from JSON kept in PreferenceStore, then hands the sticker names to
 * makerProcess.openTextMaker. onViewCreated wires the grid and the buttons. Each onResume reloads
 * the list on the IO dispatcher. The selectedStickers list is shared between the fragment and the
 * adapter. Deleting a sticker from the long-press popup triggers the same reload, which also drops
 * the deleted sticker from the selection.
 */
package app.emoji

import core.AppContext
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics2.Analytics
import app.binding.ImageCardBinding
import app.binding.RecyclerPanelBinding
import app.extensions.dpToPx
import app.extensions.isDisplayed
import androidx.core.view.isGone
import app.mine.loader.LocalPackRepository
import app.sticker.cloud.UgcPackHelper
import app.sticker.ui3.StickerPopupHelper
import app.sticker2.LocalStickerHelper
import app.storage.PreferenceStore
import app.tools.ToolsAdMaker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TextChooseDialog : BottomSheetDialogFragment() {

    /**
     * Non-null only from onCreateView until onDestroyView, so all view access must fall inside
     * that window.
     */
    private var binding: RecyclerPanelBinding? = null
    /**
     * Set by the caller. When null, confirming still logs analytics, runs onDismissCallback and
     * dismisses, but opens no maker.
     */
    var makerProcess: ToolsMakerProcess? = null
    private var adapter: StickerAdapter? = null
    /**
     * Backs the adapter. After refreshStickers it holds the stored names in reverse order, so the
     * last stored name shows first.
     */
    private val stickers = mutableListOf<MineLocalSticker>()
    /**
     * Membership is checked with contains and removeAll, so it depends on MineLocalSticker
     * equality. The click handler keeps every entry the same isAnim kind.
     */
    private val selectedStickers = mutableListOf<MineLocalSticker>()

    /**
     * Throws if reached after onDestroyView has cleared binding.
     */
    private val requiredBinding: RecyclerPanelBinding get() = binding!!

    override fun getTheme(): Int {
        return 2131951636
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecyclerPanelBinding.inflate(inflater, container, false)
        return binding?.root
    }

    private fun setupRecycler() {
        adapter = StickerAdapter()
        requiredBinding.recyclerView.layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        requiredBinding.recyclerView.adapter = adapter
        // No item animator, so the many notifyItemChanged calls from selection redraw items
        // without change animations.
        requiredBinding.recyclerView.itemAnimator = null
        requiredBinding.rightPanel.setOnClickListener {
            // A snapshot, so the coroutine below is unaffected if the selection changes while it
            // runs.
            val list = selectedStickers.toList()
            if (!it.isDisplayed() && list.isNotEmpty()) {
                makerProcess?.reportFinish("Text")
                Analytics.trackEvent(
                    "TextChoose_Complete_Click",
                    hashMapOf<String, String>().apply {
                        this["count"] = list.size.toString()
                        // Selection never mixes kinds, so one animated entry means the whole
                        // selection is animated.
                        this["portal"] = if (list.any { it.isAnim }) "Animated" else "Static"
                    }
                )
                ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Filled in the same order as list, one entry per sticker, with null where
                        // no template id could be read.
                        val templateIds = ArrayList<String?>()
                        val tags = ArrayList<String>()
                        // Tags are only taken from the first sticker when it is a text sticker
                        val first = list.firstOrNull()
                        // Tags come from the JSON under key "text_info_<name>". For example, a
                        // first sticker named "sticker_text_5" reads "text_info_sticker_text_5".
                        if (first != null && first.name.startsWith("sticker_text_")) {
                            val infoJson = PreferenceStore.getInstance().getString("text_info_${first.name}")
                            try {
                                // Missing or malformed JSON, or a missing "tags" array, throws.
                                // The empty catch then leaves tags empty, and the flow continues.
                                JSONObject(infoJson).getJSONArray("tags").run {
                                    if (this.length() > 0) {
                                        tags.addAll((0 until this.length()).map { getString(it) })
                                    }
                                }
                            } catch (e: Throwable) {
                            }
                        }
                        // Each lookup switches to the IO dispatcher in turn, so the ids stay in
                        // selection order.
                        for (sticker in list) {
                            templateIds.add(fetchTemplateId(sticker.name))
                        }
                        makerProcess?.openTextMaker(
                            requireActivity(),
                            ArrayList(list.map { it.name }),
                            tags,
                            templateIds,
                            "text",
                            "Text"
                        )
                        // Runs after the maker is opened and before the sheet closes.
                        // dismissAllowingStateLoss lets the dismiss go through even after state
                        // has been saved.
                        onDismissCallback?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        requiredBinding.titleText.setOnClickListener(){
            dismissAllowingStateLoss()
        }
    }

    /**
     * Reads the JSON stored under "text_info_<name>" and returns its "templateId". It returns null
     * on any failure, such as a missing entry, invalid JSON or a missing field.
     */
    private suspend fun fetchTemplateId(name: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                val jsonString = PreferenceStore.getInstance().getString("text_info_${name}")
                val jsonObject = JSONObject(jsonString)
                jsonObject.getString("templateId")
            } catch (e: Throwable) {
                null
            }
        }
    }

    private fun refreshStickers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Cleared before loading so the new list replaces the old one instead of adding to it.
            stickers.clear()
            val list = withContext(Dispatchers.IO) {
                // The !! throws if no "TextStickerKey" array is stored.
                PreferenceStore.getInstance().getStringArray("TextStickerKey")!!
                    .map {
                        // The stored file name minus ".webp" is the sticker name, so "abc.webp"
                        // becomes "abc". The repository match is used when found. Otherwise a new
                        // text sticker is built with the file name as its path, animated flag 1 or
                        // 0 from the file in filesDir, and both timestamps set to now.
                        LocalPackRepository.findSticker(it.replace(".webp", "")) ?: MineLocalSticker(
                            it.replace(".webp", ""),
                            it,
                            if (BitmapUtils.isAnimatedPath(File(AppContext.getContext().filesDir, it).absolutePath)) 1 else 0,
                            "text",
                            null,
                            null,
                            null,
                            System.currentTimeMillis(),
                            System.currentTimeMillis()
                        )
                    }
                    .asReversed()
            }
            stickers.addAll(list)
            // Prunes selections that disappeared, such as a sticker just deleted through the
            // popup, so the confirm button never sends stale names.
            selectedStickers.removeAll { !stickers.contains(it) }
            adapter?.notifyDataSetChanged()
            // The confirm area shows only while at least one sticker is selected.
            requiredBinding.bottomContainer.isGone = selectedStickers.isEmpty()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up stickers added or removed while the sheet was
        // covered.
        refreshStickers()
    }

    override fun onStart() {
        super.onStart()
        // Nothing to size before the dialog exists.
        val sheetDialog = dialog ?: return
        val bottomSheet = sheetDialog.findViewById<View>(2131362328)
        bottomSheet.setBackgroundResource(android.R.color.transparent)
        // The sheet height is the screen height minus 60dp. Setting peekHeight to the same value
        // opens the sheet at full height at once.
        val maxHeight = AppContext.getContext().resources.displayMetrics.heightPixels - dpToPx(60f)
        bottomSheet.layoutParams.height = maxHeight
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.peekHeight = maxHeight
        view?.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        Analytics.logEvent("TextChoose_Dlg_Show")
    }

    /**
     * Invoked only on the confirm path, just before dismissal.
     */
    var onDismissCallback: (() -> Unit)? = null

    inner class StickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val binding = ImageCardBinding.bind(itemView)

            fun getBinding(): ImageCardBinding = binding
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(2131558809, parent, false)
            return StickerViewHolder(view)
        }

        override fun getItemCount(): Int {
            return stickers.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StickerViewHolder) {
                val sticker = stickers[position]
                val selected = selectedStickers.contains(sticker)
                // Masks this item when a selection exists and every selected sticker is of the
                // other kind. For example, with one animated sticker selected, each static item
                // shows the mask and hides its check button.
                val checkGone = selectedStickers.isNotEmpty() && selectedStickers.all { it.isAnim != sticker.isAnim }
                holder.getBinding().cardView.setOnClickListener {
                    // Blocks clicks on items of the other kind. Only matching items can be
                    // toggled, so the selection stays homogeneous.
                    if (selectedStickers.any { item -> item.isAnim != sticker.isAnim }) {
                        DebugToast.showShortToast(AppContext.getContext(), "Can not mix anim sticker with static sticker")
                        return@setOnClickListener
                    }
                    // selected was read at bind time. The notifyItemChanged(position) below
                    // rebinds this item, so the next click sees the fresh state.
                    if (selected) {
                        selectedStickers.remove(sticker)
                    } else {
                        if (selectedStickers.isNotEmpty()) {
                            // With a non-empty selection, a sticker is added only when its kind
                            // matches an existing one.
                            if (selectedStickers.any { it.isAnim == sticker.isAnim }) {
                                selectedStickers.add(sticker)
                            }
                        } else {
                            selectedStickers.add(sticker)
                        }
                    }
                    requiredBinding.bottomContainer.isGone = selectedStickers.isEmpty()
                    // Rebinds every item of the opposite kind so its mask follows the selection
                    // becoming empty or non-empty.
                    stickers.filter { it.isAnim == !sticker.isAnim }.forEach {
                        adapter?.notifyItemChanged(stickers.indexOf(it))
                    }
                    adapter?.notifyItemChanged(position)
                }
                holder.itemView.setOnLongClickListener {
                    Analytics.logEvent("TextChoose_Item_Long_Click")
                    // Without a dialog window there is no parent for the popup, so the long click
                    // is consumed and nothing else happens.
                    showPopup(it, dialog?.window?.decorView ?: return@setOnLongClickListener true, sticker.name)
                    true
                }
                // The tag stores the path already loaded into this view, so rebinding for a
                // selection change skips reloading the same image.
                if (!TextUtils.equals(holder.getBinding().checkImage.tag?.toString(), sticker.path)) {
                    holder.getBinding().checkImage.tag = sticker.path
                    ImageLoadUtils.loadCenterCropUrl(holder.getBinding().checkImage, sticker.path)
                }
                holder.getBinding().mask.isVisible = checkGone
                holder.getBinding().checkBtn.isVisible = !checkGone
                if (!checkGone) {
                    holder.getBinding().checkBtn.setImageResource(if (selected) 2131232218 else 2131232219)
                }
            }
        }

        private fun showPopup(anchorView: View, parentView: View, packName: String?) {
            // Without a sticker name there is nothing to show a popup for.
            if (StringUtils.isEmpty(packName)) {
                return
            }
            StickerPopupHelper.showPopupEnabled(
                activity,
                parentView,
                "emotion_choose",
                anchorView,
                packName,
                object : StickerPopupHelper.StickerPopupListener {
                    override fun onEditClick(path: String) {
                    }

                    override fun onShareClick(path: String) {
                    }

                    override fun onKeywordClick(keyword: String, link: String) {
                    }

                    // Removes the sticker from packs and deletes the text sticker on the IO
                    // dispatcher. It then reloads on the main thread, which also removes it from
                    // the selection.
                    override fun onDeleteClick(path: String) {
                        viewLifecycleOwner.lifecycleScope.launch{
                            withContext(Dispatchers.IO) {
                                UgcPackHelper.removeStickerFromPacks(path)
                                LocalStickerHelper.deleteTextSticker(path)
                            }
                            refreshStickers()
                        }
                    }
                }
            )
        }
    }

}
