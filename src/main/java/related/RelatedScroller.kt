package related

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.config2.RemoteConfigLoader

/** Brings the related packs of a pack-detail list into view. */
object RelatedScroller {

    /** mode 1: closing the download dialog scrolls to the related packs too (remote "pd_related_scroll_mode"). */
    class Config(val mode: Int)

    fun getConfig(): Config =
        Config(RemoteConfigLoader.getInstance().getLongConfig("pd_related_scroll_mode").toInt())

    /** Scrolls [list] until [title] (a view inside its header) reaches the list's top. */
    fun scrollToRelated(list: RecyclerView, title: View) {
        val listPos = IntArray(2)
        val titlePos = IntArray(2)
        list.getLocationInWindow(listPos)
        title.getLocationInWindow(titlePos)
        list.smoothScrollBy(0, titlePos[1] - listPos[1])
    }
}
