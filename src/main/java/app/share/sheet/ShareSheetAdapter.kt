/*
 * Shows a mixed sheet of share channels (`StickerBase`) and actions (`ActionItem`), each bound to
 * a row with its own click handler. A share click logs an event and then checks `canShare` and the
 * login state. If the user must log in, `LoginShareCallback` resumes the share after the dialog.
 * Otherwise `onPreShare` may run before `performShare`, which fetches content from the suspend
 * `contentProvider` in a main-dispatcher coroutine and hands it to the item. An action click logs
 * (except download and save-to-pack), performs the action, then calls `afterClick`.
 */
package app.share.sheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.OpenCallback
import app.base2.ShareListItem
import app.base2.StickerBase
import app.binding.IconTextItemBinding
import app.extensions.launchInScope
import app.share2.ActionItem
import app.menu.DownloadAction
import app.menu.SaveToPackAction
import com.calrolin.uc.UserCenter
import kotlinx.coroutines.Dispatchers
import app.share.ShareData

class ShareSheetAdapter() : RecyclerView.Adapter<ShareSheetAdapter.ShareSheetViewHolder>() {
    var items: List<ShareListItem> = emptyList()
    var afterClick: (() -> Unit)? = null
    var onPreShare: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
    /**
     * Invoked anew on each share. A null result means the item is never asked to share.
     */
    var contentProvider: (suspend () -> ShareData?)? = null
    var fragmentManager: FragmentManager? = null
    var canShare: (() -> Boolean)? = null
    /**
     * Attached as the source to every analytics event this adapter sends.
     */
    var source: String = ""
    private var label: String = ""

    class ShareSheetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = IconTextItemBinding.bind(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareSheetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131558807, parent, false)
        return ShareSheetViewHolder(view)
    }

    // Loads the share content on the main dispatcher and hands it to the channel item.
    private fun performShare(context: Context, item: StickerBase) {
            // Started through `launchInScope` with the row's context, so `item.share` runs on the
            // main thread after the suspend provider returns.
            launchInScope(context, Dispatchers.Main) {
                val content = contentProvider?.invoke()
                content?.let {
                    item.share(it)
                }
            }
    }

    private fun onShareItemClick(item:ShareListItem, holder: ShareSheetViewHolder, view: View) {
        // Only `StickerBase` rows get this handler in `bindItem`, so the cast holds for them.
        item as StickerBase
        Analytics.logEvent("EditorSave_Share_${item.channelName()}_Click", AnalyticsParams().withSource(source))
        // Three cases follow. If `canShare` is true and the user is not logged in, the login
        // dialog opens. If it is true and the user is logged in, `onPreShare` runs and then the
        // share. If it is false or unset, the code falls through to a share without `onPreShare`.
        if (canShare?.invoke() == true && UserCenter.getInstance().loginType == UserCenter.LoginType.NOT_LOGIN) {
            UserCenter.showLoginDialog(fragmentManager, 2, "EditorSave", LoginShareCallback(this, holder, item))
            return
        } else if (canShare?.invoke() == true && UserCenter.getInstance().loginType != UserCenter.LoginType.NOT_LOGIN) {
            onPreShare?.invoke()
            performShare(holder.binding.root.context, item)
            return
        }
        // Reached only when `canShare` is null or returns false.
        performShare(holder.binding.root.context, item)
    }

    private fun onActionItemClick(item:ShareListItem, view: View) {
        // Download and save-to-pack actions send no click event here.
        if (item !is DownloadAction && item !is SaveToPackAction) {
            Analytics.logEvent("EditorSave_${(item as  ActionItem).eventName()}_Click", AnalyticsParams().withSource(source))
        }
        (item as ActionItem).perform()
        // Runs after every action, once `perform` has returned.
        afterClick?.invoke()
    }

    fun bindItem(holder: ShareSheetViewHolder, position: Int) {
        val item = items[position]
        // If an entry were both types, the `ActionItem` binding below would replace this listener
        // and icon.
        if (item is StickerBase) {
            holder.binding.actionImage.setImageResource(item.iconRes())
            holder.binding.root.setOnClickListener {
                onShareItemClick(item, holder, it)
            }
        }
        if (item is ActionItem) {
            holder.binding.actionImage.setImageResource(item.icon)
            holder.binding.root.setOnClickListener {
                onActionItemClick(item, it)
            }

        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ShareSheetViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Keeps the adapter, row and item so the share can resume once the login dialog reports back.
     */
    class LoginShareCallback(private val adapter: ShareSheetAdapter, private val holder: ShareSheetViewHolder, private val item: ShareListItem) : OpenCallback {
        override fun onPortal(type: String) {}

        override fun onToggle(toggled: Boolean) {
            // Only a true toggle shares, with `onPreShare` first; false does nothing.
            if (toggled) {
                adapter.onPreShare?.invoke()
                adapter.performShare(holder.binding.root.context, item as StickerBase)
            }
        }

        override fun onCount(count: Int) {
            // A count of 2 shares after `onPreShare`, 3 shares without it, and any other value is
            // ignored.
            when (count) {
                2 -> {
                    adapter.onPreShare?.invoke()
                    adapter.performShare(holder.binding.root.context, item as StickerBase)
                }
                3 -> adapter.performShare(holder.binding.root.context, item as StickerBase)
            }
        }

    }
}
