/*
 * Shows a list of ActionItem entries, each as an icon and a title, in a RecyclerView. Tapping an
 * entry logs an analytics event, runs the entry's perform, and then calls the optional onClick
 * callback. The items, event name parts and callback are plain setters with no change
 * notification, so they should be set before the list is bound.
 */
package app.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.binding.IconTextItemBinding
import app.share2.ActionItem

class FeatureItemAdapter : RecyclerView.Adapter<FeatureItemAdapter.ViewHolder>() {

    private var items: List<ActionItem> = listOf()
    private var eventPrefix: String = ""
    private var eventSuffix: String = ""
    /**
     * Called after each item's perform; null means a tap does nothing beyond the item's own
     * action.
     */
    private var onClick: (() -> Unit)? = null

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
        holder.binding.actionImage.setImageResource(item.getIcon())
        holder.binding.labelText.text = item.getTitle()
        holder.binding.root.setOnClickListener {
            // For example, prefix "Edit" and suffix "More" give "Edit_MoreDlg_Feature_Item_Click",
            // with the item's event name as "portal".
            Analytics.logEvent("${eventPrefix}_${eventSuffix}Dlg_Feature_Item_Click", hashMapOf("portal" to item.eventName()))
            item.perform()
            // Runs only after perform has returned, so the callback sees the item's action already
            // done.
            onClick?.invoke()
        }
    }

    fun setItems(items: List<ActionItem>) {
        this.items = items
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

    fun setOnClick(
        onClick: (() -> Unit)?
    ) {
        this.onClick = onClick
    }
}
