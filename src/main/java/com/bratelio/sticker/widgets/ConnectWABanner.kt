/*
 * Banner with two states: a connect button, or a container shown once connected. The two show
 * methods switch between them, and clicking the button switches to the connected state before
 * calling onConnect.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bratelio.sticker.R
import app.extensions.isDisplayed

class ConnectWABanner(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Invoked after a click on the connect button has switched the banner to the connected state.
     */
    var onConnect: (() -> Unit)? = null

    private var contentView: View? = null

    init {
        inflateBanner()
    }

    private fun inflateBanner() {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.view_connect_wa_banner, this, true)
        contentView?.findViewById<View>(R.id.connect_wa)?.setOnClickListener {
            onConnectClicked(it)
        }
    }

    fun showConnectButton() {
        contentView?.findViewById<View>(R.id.containerLl)?.visibility = View.GONE
        contentView?.findViewById<View>(R.id.connect_wa)?.visibility = View.VISIBLE
    }

    fun showConnectedState() {
        contentView?.findViewById<View>(R.id.containerLl)?.visibility = View.VISIBLE
        contentView?.findViewById<View>(R.id.connect_wa)?.visibility = View.GONE
    }

    private fun onConnectClicked(view: View) {
        // The click is ignored when the isDisplayed extension returns true for the clicked view.
        if (view.isDisplayed()) return
        // Hides the button and shows the container, the same switch as showConnectedState, before
        // notifying the listener.
        findViewById<View>(R.id.containerLl).visibility = View.VISIBLE
        findViewById<View>(R.id.connect_wa).visibility = View.GONE
        onConnect?.invoke()
    }
}
