/*
 * Watches the RecyclerView's children and, whenever one detaches from the window, schedules a
 * guide refresh on the activity; attaching a child does nothing.
 */
package com.bratelio.sticker.moudle.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sylatia.GuideManager

class AttachPostListener(private val recyclerView: RecyclerView, private val activity: PackDetail2Activity) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {
        // Posting runs the refresh in a later main-thread message instead of inside the detach
        // callback.
        recyclerView.post { refreshPack(activity) }
    }

    private fun refreshPack(activity: PackDetail2Activity) {
        if (GuideManager.isPackGuideShowing(activity)) {
            PackDetail2Activity.updateGuideStatic(activity)
        } else {
            PackDetail2Activity.maybeShowGuideStatic(activity)
        }
    }
}
