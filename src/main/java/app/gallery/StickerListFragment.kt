/*
 * Shows a five-column grid backed by an EmojiPickerAdapter and forwards each sticker the adapter
 * reports as created to the listener set through setOnStickerPicked. A fresh adapter is built each
 * time the view is created, and the binding is cleared in onDestroyView.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bratelio.sticker.moudle.maker.StickerBitmap
import app.binding.ListBinding3
import base.BaseFragment

class StickerListFragment : BaseFragment() {

    private var binding: ListBinding3? = null
    private var onStickerPicked: ((StickerBitmap) -> Unit)? = null

    fun setOnStickerPicked(listener: ((StickerBitmap) -> Unit)?) {
        onStickerPicked = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListBinding3.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    private fun setupRecycler() {
        val adapter = EmojiPickerAdapter()
        adapter.setOnStickerCreated { notifyPicked(it) }
        binding?.recyclerView?.apply {
            layoutManager = GridLayoutManager(requireContext(), 5)
            this.adapter = adapter
        }
    }

    private fun notifyPicked(sticker: StickerBitmap) {
        // The listener is read at pick time, so one set after the view exists still receives
        // stickers; with none set, the sticker is dropped.
        onStickerPicked?.invoke(sticker)
    }
}
