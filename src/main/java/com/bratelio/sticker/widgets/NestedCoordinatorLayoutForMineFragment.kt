/*
 * Inside MainActivity, it watches vertical drags and shows or hides the activity's navigation bar.
 * Every event is still passed to CoordinatorLayout, so scrolling and children behave as usual.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.MainActivity

/**
 * 我的tab下使用，根据竖直滑动方向回调 MainActivity
 */
class NestedCoordinatorLayoutForMineFragment @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.dialog_setting_dialog_style
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private var touchStartX = 0f
    private var touchStartY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Outside MainActivity, no touches are tracked.
        if (context !is MainActivity) return super.dispatchTouchEvent(ev)
        when (ev.action) {
            // The down point is the reference for every later move in the same gesture.
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                touchStartY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Offsets are measured from the down point with a 20-pixel threshold. If the down
                // point is y=100, a move to 125 shows the bar, a move to 70 hides it, and anything
                // between 80 and 120 does nothing. The call repeats on every move past the
                // threshold.
                if (ev.y - touchStartY > 20f) {
                    (context as MainActivity).showNavigationBar()
                } else if (ev.y - touchStartY < -20f) {
                    (context as MainActivity).hideNavigationBar()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
