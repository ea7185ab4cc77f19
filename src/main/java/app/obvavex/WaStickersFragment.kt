/*
 * Shows the stickers of WhatsApp's sticker folder in a three-column grid, with an access button
 * layered over it in a FrameLayout. StickersViewModel supplies two flows: stateFlow decides
 * whether the button shows, and stickersFlow fills the adapter. onResume re-checks access and
 * reloads every time the page returns. Both the button path and onActivityResult go through
 * StickerDocHelper and end by reloading with cacheRemove = true.
 */
package app.obvavex

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.saf.StickerDocHelper
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ItemSpacingFactory
import android.widget.ImageView
import kotlinx.coroutines.launch

/**
 * The Mine tab's "FromWA" page: the stickers found in WhatsApp's sticker folder (StickersViewModel).
 * Without access to the folder it shows a button that asks for it; the grant comes back through
 * onActivityResult, which MineStickerFragment forwards.
 */
class WaStickersFragment : Fragment() {

    private val viewModel by viewModels<StickersViewModel>()
    private val adapter = WaStickerAdapter()
    private var authButton: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        root.addView(RecyclerView(context).apply {
            addItemDecoration(ItemSpacingFactory.defaultSpacing())
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@WaStickersFragment.adapter
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        authButton = TextView(context).apply {
            setText(R.string.wa_sticker_re_auth_tips)
            // Starts hidden; the stateFlow collector shows it only while access is not granted.
            visibility = View.GONE
            setOnClickListener { requestAccess() }
        }
        root.addView(authButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The state collector runs in its own child coroutine because collect suspends
                // until the flow ends; without it the stickers collector below would never start.
                launch {
                    viewModel.stateFlow.collect { state ->
                        authButton?.visibility = if (state.isPermissionGranted()) View.GONE else View.VISIBLE
                    }
                }
                viewModel.stickersFlow.collect { stickers ->
                    adapter.items = stickers
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every return, so a grant or revocation made outside the app is picked up
        // before the reload.
        viewModel.checkPermission()
        viewModel.refreshData()
    }

    private fun requestAccess() {
        // The flag is true from Android 10 (API 29) on; the lambda reloads with the cached list
        // dropped.
        StickerDocHelper.tryStartAuth(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, "MineSticker") {
            viewModel.refreshData(cacheRemove = true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        StickerDocHelper.onActivityResult(requestCode, resultCode, data) {
            // The permission is re-checked first so stateFlow can hide the button, then the list
            // is reloaded without its cache.
            viewModel.checkPermission()
            viewModel.refreshData(cacheRemove = true)
        }
    }

    private class WaStickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<DalveRoEntity> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // Cells are square, a third of the screen width to match the three columns: on a
            // 1080-pixel-wide screen each is 360 by 360.
            val size = parent.resources.displayMetrics.widthPixels / 3
            image.layoutParams = RecyclerView.LayoutParams(size, size)
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entity = items[position]
            val url = entity.uri?.toString() ?: entity.dalveRo?.path?.let { "file://$it" }
            ImageLoadUtils.loadCenterCropUrlWithSize(holder.itemView as ImageView, url, R.drawable.ps_demo_placeholder, 8)
        }
    }
}
