/*
 * Shows share channels from `items` as icon-and-label rows and shares content when one is tapped.
 * Each row is bound to its `StickerBase` entry through `bindItem`. A click sends an analytics
 * event when both `shareInfo` and `listener` are set. It then passes the channel name to
 * `listener` and asks `contentProvider` for share data keyed by that name. If data comes back, it
 * goes to the item's `share`, and then `onShared` fires.
 */
package app.share.sheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.base2.ShareListItem
import app.base2.StickerBase
import app.binding.IconTextItemBinding
import app.crop.DialogListener
import log.Logger2
import share.ShareCollectData
import app.share.ShareData

class ShareChannelAdapter : RecyclerView.Adapter<ShareChannelAdapter.ShareChannelViewHolder>()  {
    var items: List<ShareListItem>? = null
    var onShared: (() -> Unit)? = null
    /**
     * Maps a channel name to share data. When this is null, a click only logs and notifies
     * `listener`; nothing is shared and `onShared` is not called.
     */
    var contentProvider: ((String) -> ShareData?)? = null

    class ShareChannelViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding: IconTextItemBinding = IconTextItemBinding.bind(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558806,parent,false)
        return ShareChannelViewHolder(view)
    }

    private fun onItemClick(item: StickerBase, view: View) {
        shareInfo?.let {
            listener?.let {
                // The event name joins `collectPage` and `shareEventType`; for example, page
                // "Editor" with type "Save" gives "Editor_SaveDlg_Click", with the channel name
                // under "Chat".
                Analytics.sendEvent("${shareInfo?.collectPage}_${shareInfo?.shareEventType}Dlg_Click", hashMapOf(Pair("Chat", item.channelName())))
            }
        }
        listener?.onTextEntered(item.channelName())
        contentProvider?.let {
            val content = it.invoke(item.channelName())
            val sharelink = content?.text
            val shareDefaultLink = content?.url
            val imgFile = content?.media?.file?.absolutePath
            val imgShare = content?.media?.isImage
            Logger2.debug("ShareAdapter", "onBindViewHolder: sharelink = $sharelink shareDefaultLink = $shareDefaultLink imgFile = $imgFile imgShare = $imgShare")
            content?.let {
                item.share(it)
            }
            // Runs whenever `contentProvider` is set, even if it returned null and nothing was
            // shared.
            onShared?.invoke()
        }
    }

    fun bindItem(holder: ShareChannelViewHolder, position: Int) {
        // Every entry must be a `StickerBase` for this cast. A null list leaves `shareChannel`
        // null and the row unbound.
        val shareChannel = items?.get(position) as StickerBase?
        shareChannel?.let {
            holder.binding.actionImage.setImageResource(it.iconRes())
            holder.binding.labelText.setText(it.title())
            holder.binding.root.setOnClickListener {view ->
                onItemClick(shareChannel, view)
            }
        }
    }

    var shareInfo: ShareCollectData? = null
    var listener: DialogListener? = null
    override fun onBindViewHolder(holder: ShareChannelViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = items?.size?: 0
}
