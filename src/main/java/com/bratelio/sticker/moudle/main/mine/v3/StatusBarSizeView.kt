/*
 * A blank view whose measured height is replaced on each measure pass by the status bar height
 * from DisplayUtils, keeping the parent's width request.
 */
package com.bratelio.sticker.moudle.main.mine.v3

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bratelio.sticker.utils.DisplayUtils
import log.Logger2

class StatusBarSizeView : View {
    private val TAG = "StatusBarSizeView"
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Read again on every pass, so a changed inset takes effect on the next layout.
        val statusBarHeight = DisplayUtils.getStatusBarHeight(context)
        Logger2.d(TAG, "onMeasure -> $statusBarHeight")
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY))
    }
}
