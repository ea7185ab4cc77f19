/*
 * Hosts a horizontal list of share actions inside a FrameLayout that inflates its own layout.
 * Callers first assign the callback properties, classification, portal, ban list and fragment
 * manager. They then call setupList, which builds the items through ShareItemFactory and hands the
 * remaining callbacks to a ShareSheetAdapter that is created lazily on first use.
 */
package app.pack.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.share.ShareArea
import app.share.ShareItemFactory
import app.share.sheet.ShareSheetAdapter
import app.share.ShareData

class FunctionPanel : FrameLayout {
    /**
     * The adapter is built on the first read of functionAdapter, by setupList or getFunctionCount,
     * and portal is read only at that moment, so changing portal afterwards does not reach the
     * adapter.
     */
    private val functionAdapterLazy = lazy { createFunctionAdapter() }
    private val functionAdapter by functionAdapterLazy

    var classification: String = ""
    var portal: String = ""
    var copyLinkFunc: (() -> Unit)? = null
    var copyCodeFunc: (() -> Unit)? = null
    var reportFunc: (() -> Unit)? = null
    var collectFunc: (() -> Unit)? = null
    var selectFavFunc: (() -> Unit)? = null
    var noWaterFunc: (() -> Unit)? = null
    var blockFunc: (() -> Unit)? = null
    var saveToPackFunc: (() -> Unit)? = null
    var editFunc: (() -> Unit)? = null
    var functionBanList: Set<String> = HashSet()
    var fragmentManager: FragmentManager? = null
    var download: (() -> Unit)? = null
    var generateShareData: (suspend () -> ShareData)? = null
    var publish: (() -> Unit)? = null
    var personalUse: (() -> Unit)? = null
    var publishState: (() -> Boolean)? = null

    fun getFunctionCount(): Int {
        return functionAdapter.itemCount
    }

    /**
     * Reads every property at call time, so callbacks assigned after this call are not picked up
     * unless it runs again; each call sets the adapter's items again from a freshly built list.
     */
    fun setupList() {
        findViewById<RecyclerView>(R.id.function_list).apply {
            layoutManager = LinearLayoutManager(this@FunctionPanel.context, LinearLayoutManager.HORIZONTAL, false)
            functionAdapter.setItems(
                ShareItemFactory.createShareItems(
                    classification,
                    ShareArea.ShareType.MAKER_RESULT_SEND,
                    functionBanList,
                    copyLinkFunc,
                    copyCodeFunc,
                    reportFunc,
                    blockFunc,
                    collectFunc,
                    selectFavFunc,
                    noWaterFunc,
                    saveToPackFunc,
                    editFunc,
                    download,
                )
            )
            functionAdapter.setContentProvider(generateShareData)
            functionAdapter.setOnPreShare(publish)
            functionAdapter.setFragmentManager(fragmentManager)
            functionAdapter.setOnDismiss(personalUse)
            // publishState is handed over as a function rather than a fixed Boolean, so the
            // adapter can query the current state whenever it needs it.
            functionAdapter.canShare = publishState
            adapter = functionAdapter
        }
    }

    private fun createFunctionAdapter(): ShareSheetAdapter {
        return ShareSheetAdapter().apply {
            setSource(this@FunctionPanel.portal)
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * Inflating with this as root attaches the layout's views directly to the panel, including
     * function_list, which setupList looks up.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_function_panel, this)
    }
}
