package app.extensions

import android.view.View
import com.bratelio.sticker.utils.ActivityUtils
import com.calrolin.common.utils.DisplayUtils

// The other call forms of extensions declared in ViewExtKt.kt, as the callers use them:
// 8f.dpToPx(), 8.dpToPx() and the property forms 8f.dpToPx / 8.dpToPx beside dpToPx(8f);
// view.isDisplayed() and isDisplayed(view) beside the property view.isDisplayed.

fun Float.dpToPx(): Int = DisplayUtils.dpToPx(this)

fun Int.dpToPx(): Int = DisplayUtils.dpToPx(this)

val Float.dpToPx: Int
    get() = DisplayUtils.dpToPx(this)

val Int.dpToPx: Int
    get() = DisplayUtils.dpToPx(this)

fun View.isDisplayed(): Boolean = ActivityUtils.isFastClick(this)

@JvmName("isDisplayedView")
fun isDisplayed(view: View): Boolean = ActivityUtils.isFastClick(view)
