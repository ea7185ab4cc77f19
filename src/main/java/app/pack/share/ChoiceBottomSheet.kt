/*
 * Shows a list of strings in a transparent bottom sheet, highlights one, and reports a tapped row
 * by its index before closing. The adapter reads `items` for the row count and reads `selectMap`
 * for each row's colours. `selectItem` rewrites every flag and rebinds all rows. The view binding
 * exists only between `onCreateView` and `onDestroyView`, and `setupRecyclerView` attaches the
 * adapter in between.
 */
package app.pack.share

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecyclerBinding
import app.binding.TextFrameBinding
import app.lifecycle.StickerConstants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment as BaseDialogFragment
import com.bratelio.sticker.R

class ChoiceBottomSheet : BaseDialogFragment() {

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTransparentTheme
    }

    /**
     * Row data for the adapter and the source of the index passed to `onItemSelected`; rows show
     * changes made after display only once a rebind happens, such as the one `selectItem`
     * triggers.
     */
    val items = arrayListOf<String>()
    /**
     * Selection state keyed by the row text; a missing key counts as unselected because bind
     * compares with true, and equal strings share one entry.
     */
    val selectMap = hashMapOf<String, Boolean>()
    /**
     * Receives the index in `items` of the tapped row; when null, a tap still highlights the row
     * and dismisses the sheet.
     */
    var onItemSelected: ((Int) -> Unit)? = null
    private var binding: RecyclerBinding? = null

    /**
     * Sets every listed item to false and then sets `data` to true, so at most one listed item is
     * marked; for example items [A, B] and `selectItem("B")` give {A=false, B=true}.
     */
    fun selectItem(data: String) {
        items.forEach {
            selectMap[it] = false
        }

        selectMap[data] = true
        adapter.notifyDataSetChanged()
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                holder.bind(items[position], selectMap)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            return ItemViewHolder(layoutInflater.inflate(R.layout.text_frame, parent, false))
        }
    }

    inner class ItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val binding = TextFrameBinding.bind(rootView)

        /**
         * Colours are set on every bind, both for selected and unselected rows, because holders
         * are reused and would otherwise keep a previous row's colours.
         */
        fun bind(data: String, selectMap: HashMap<String, Boolean>) {
            binding.textView.text = data
            binding.textView.setTextColor(ContextCompat.getColor(rootView.context, if (selectMap[data] == true) R.color.cc5971ff else R.color.white))
            // A selected row gets one of two fixed translucent colours, chosen by
            // `isJapanOrKorea()`; an unselected row gets the transparent colour.
            binding.frame.setBackgroundColor(if (selectMap[data] == true) Color.parseColor(if (StickerConstants.defaultCategory.isJapanOrKorea()) "#33FF5024" else "#336E64FF") else ContextCompat.getColor(rootView.context, R.color.full_transparent))
            rootView.setOnClickListener {
                // Highlight first, then report `indexOf(data)`, which for equal strings is the
                // first match, then close the sheet.
                selectItem(data)
                onItemSelected?.invoke(items.indexOf(data))
                this@ChoiceBottomSheet.dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs after `super.onStart()` has shown the dialog, so the bottom sheet container can be
        // found and made transparent.
        dialog?.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundResource(R.color.full_transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        // The non-null assertion holds only between `onCreateView` and `onDestroyView`, which is
        // where `onViewCreated` calls this.
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.adapter = adapter
    }

    companion object
}
