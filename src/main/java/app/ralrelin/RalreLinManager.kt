/*
 * Adds, updates or removes a single RalreLinView in a given parent on the main thread, depending
 * on whether a package name is supplied. The click callback is kept here and copied to the view
 * both when it is set and on each show, so a view created later still receives it.
 */
package app.ralrelin

import android.content.Context
import android.view.ViewGroup
import app.extensions.launchInScope
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers

class RalreLinManager {

    private var ralreLinView: RalreLinView? = null
    var afterRalreLinClick: (() -> Unit)? = null
        set(value) {
            field = value
            ralreLinView?.afterRalreLinClick = field
        }

    fun show(context: Context?, parent: ViewGroup, packageName: String?) {
        context?.launchInScope(Dispatchers.Main) {
            if (StringUtils.isEmpty(packageName)) {
                ralreLinView?.run {
                    if (parent.indexOfChild(this) != -1){
                        ralreLin = ""
                        parent.removeView(this)
                        // The parent stays non-clickable while the view is attached and becomes
                        // clickable again once it is removed.
                        parent.isClickable = true
                        ralreLinView = null
                    }
                }
            } else {
                if (ralreLinView == null) {
                    ralreLinView = RalreLinView(context)
                }
                ralreLinView?.run {
                    if (parent.indexOfChild(this) == -1) {
                        parent.isClickable = false
                        parent.addView(this)
                    }
                    afterRalreLinClick = this@RalreLinManager.afterRalreLinClick
                    ralreLin = packageName ?: ""
                }
            }
        }
    }
}
