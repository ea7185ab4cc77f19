/*
 * Offers two ways to show the five-column tag grid. setUp wires a fresh TagAdapter into the
 * R.id.list of an already inflated view. A TagListView instance inflates its own recycler_screen
 * layout and shares one lazily created adapter. On the instance path, tagConfig must be set before
 * initView, because tags are copied into the adapter only there. setPortal can be called at any
 * time, since the click listener reads portal when tapped.
 */
package tag

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.RecyclerScreenBinding
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.tag.data.TagConfig
import com.bratelio.sticker.utils.StringUtils
import app.extensions.dpToPx

class TagListView(context: Context) : FrameLayout(context) {

    companion object {
        @JvmStatic
        fun setUp(view: View, portal: String, tagConfig: TagConfig) {
            // init list
            with(view.findViewById<RecyclerView>(R.id.list)) {
                // Five columns match the instance path below.
                layoutManager = GridLayoutManager(view.context, 5)

                val adapter = TagAdapter().apply {
                    this.portal = portal
                    this.tags = tagConfig.tags ?: listOf()
                }
                this@with.adapter = adapter
                // Only the top padding depends on the portal: 10dp for "Sticker" and 15dp for
                // everything else.
                val top = if (StringUtils.equalsText("Sticker", portal)) 10f.dpToPx() else 15f.dpToPx()

                setPadding(15f.dpToPx(), top, 15f.dpToPx(), 20f.dpToPx())
            }
        }
    }

    var tagConfig: TagConfig? = null
    /**
     * Being lazy, initView and setPortal reach the same adapter whichever runs first.
     */
    private val adapter by lazy { TagAdapter() }

    /**
     * This only sends the show event and does not touch the list.
     */
    fun trackTabShow(portal: String) {
        Analytics.trackEvent(
            "Tag_Tab_Show",
            AnalyticsParams.forPortal(portal),
        )
    }

    @SuppressLint("InflateParams")
    fun initView() {
        // A null parent is passed because the inflated root is attached below with explicit layout
        // params.
        val root = LayoutInflater.from(context).inflate(R.layout.recycler_screen, null)
        val screen = RecyclerScreenBinding.bind(root)
        with(screen.list) {
            layoutManager = GridLayoutManager(root.context, 5)

            // These values equal setUp's padding for the "Sticker" portal.
            val padding = DisplayUtils.dp2px(15f)
            val top = DisplayUtils.dp2px(10f)
            val bottom = DisplayUtils.dp2px(20f)
            setPadding(padding, top, padding, bottom)

            this@TagListView.adapter.tags = tagConfig?.tags ?: listOf()
            adapter = this@TagListView.adapter
        }

        // The grid is matched to the width and wraps its height, and this view also sets the same
        // params on itself.
        addView(screen.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setPortal(portal: String) {
        adapter.portal = portal
    }
}
