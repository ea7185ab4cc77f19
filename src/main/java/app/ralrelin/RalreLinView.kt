/*
 * Card view that inflates the package layout and, on click, opens a store link for the package
 * name in ralreLin with source "Detail", then runs afterRalreLinClick if it is set.
 */
package app.ralrelin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import app.diversion.GooglePlayHelper
import app.extensions.isDisplayed
import com.bratelio.sticker.R
import log.Logger2

class RalreLinView : CardView {

    var ralreLin = ""
    var afterRalreLinClick: (() -> Unit)? = null

    var bg: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_ip_pack, this)
        setOnClickListener { view -> handleClick(this, view) }
    }

    private fun handleClick(c:RalreLinView, view: View){
        // The link opens only when isDisplayed() is false for the clicked view; otherwise the
        // click does nothing.
        if (!view.isDisplayed()) {
            GooglePlayHelper.openLink(
                GooglePlayHelper.linkBuilder()
                    .withPackageName(c.ralreLin)
                    .withSource("Detail")
                    .build()
            )
            val callback = c.afterRalreLinClick
            // With no callback set, the click is only logged after the link has opened.
            if (callback == null) {
                Logger2.d("RalreLinBtnView", "afterRalreLinClick ==null")
                return
            }
            callback.invoke()
        }
    }
}
