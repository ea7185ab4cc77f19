/*
 * Shared helpers for pack item views: a tinted outline shadow, a RecyclerView decoration that
 * spaces pack rows but skips feed rows, a switch that turns off parent clipping, and a view-type
 * test.
 */
package app.ui.packitems

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrolin.common.utils.DisplayUtils

object PackItemUtils {


    @JvmStatic
    fun applyOutlineShadow(view: View) {
        // Outline shadow colors exist only from Android P (API 28), so older versions keep the
        // default shadow color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val color = Color.parseColor("#219793FF")
            view.outlineAmbientShadowColor = color
            view.outlineSpotShadowColor = color
            view.invalidateOutline()
        }
    }

    private class PackItemDecoration : RecyclerView.ItemDecoration() {
        private val horizontalSpacing = DisplayUtils.dpToPx(15f)
        private val verticalSpacing = DisplayUtils.dpToPx(5f)
        
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Exclude FeedViewHolder to prevent applying spacing to feed items
            if (parent.getChildViewHolder(view) is com.bratelio.sticker.feed.FeedViewHolder) {
                // Returning early leaves outRect unchanged, so feed view holders get no added
                // spacing.
                return
            }
            // Every other item gets 15 dp on the left and right and 5 dp on top and bottom, so two
            // stacked items end up 10 dp apart.
            outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing)
        }
    }

    @JvmStatic
    fun createItemDecoration(): RecyclerView.ItemDecoration {
        return PackItemDecoration()
    }

    @JvmStatic
    fun disableClipping(parent: ViewGroup) {
        // Turning off both flags lets children draw outside their own bounds and into the padding,
        // so shadows drawn there are not cut off.
        parent.clipChildren = false
        parent.clipToPadding = false
    }

    @JvmStatic
    fun isSpecialViewType(viewType: Int): Boolean {
        return viewType == 107 || viewType == 108
    }
}
