/*
 * Shows a list of StickerBase entries, each as an icon and a title, in a RecyclerView. Tapping an
 * entry logs an analytics event named from eventPrefix and eventSuffix, asks the onSelect callback
 * for a ShareData using key, and passes the resulting selection to that entry's share. The
 * selection persists across taps and can be seeded or read through setSelected and getSelected.
 * setItems stores the list without calling any notify method, so it must be set before the list is
 * laid out or the caller must notify the adapter itself.
 */
package app.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.base2.StickerBase
import app.binding.IconTextItemBinding
import app.share.ShareData

class ActionItemAdapter : RecyclerView.Adapter<ActionItemAdapter.ViewHolder>() {

    private var items: List<StickerBase> = listOf()
    private var selected: ShareData? = null
    private var eventPrefix: String = ""
    private var eventSuffix: String = ""
    private var key: String? = null
    private var onSelect: ((String?) -> ShareData?)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val binding = IconTextItemBinding.bind(itemView)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.icon_text_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.actionImage.setImageResource(item.iconRes())
        holder.binding.labelText.text = item.getTitle()
        holder.binding.root.setOnClickListener {
            // For example, prefix "Home" and suffix "Share" give "Home_ShareDlg_Item_Click", with
            // the entry's channel name as "portal".
            Analytics.logEvent("${eventPrefix}_${eventSuffix}Dlg_Item_Click", hashMapOf("portal" to item.channelName()))
            // If onSelect is unset or returns null, the earlier selection from setSelected or a
            // previous tap is kept.
            selected = onSelect?.invoke(key) ?: selected
            // Nothing is shared while no selection exists.
            selected?.let { item.share(it) }
        }
    }

    fun getSelected(): ShareData? {
        return selected
    }

    fun setItems(items: List<StickerBase>) {
        this.items = items
    }

    fun setSelected(selected: ShareData?) {
        this.selected = selected
    }

    fun setEventPrefix(prefix: String) {
        this.eventPrefix = prefix
    }

    fun setEventSuffix(suffix: String) {
        this.eventSuffix = suffix
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnSelect(onSelect: ((String?) -> ShareData?)?) {
        this.onSelect = onSelect
    }
}
