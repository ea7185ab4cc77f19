package app.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.TypedValue
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.utils.ActivityUtils
/**
 * With null, the default, the theme's selectable ripple is applied instead of a drawable.
 */
fun View.setBackgroundOrRipple(@DrawableRes resId: Int? = null) {
    if (resId != null) {
        setBackgroundDrawable(resources.getDrawable(resId))
    } else {
        val outValue = TypedValue()
        // resolveRefs is true so resourceId points at the final drawable, not at another attribute
        // reference.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )

        setBackgroundResource(outValue.resourceId)
    }
}

/**
 * Thiết lập listener để áp dụng WindowInsetsCompat cho View này
 * và đảm bảo lời gọi được kích hoạt khi View được gắn vào cửa sổ.
 */
fun View.setOnInsetsApplied(callback: (View, WindowInsetsCompat) -> Unit) {
    // Áp dụng WindowInsets bằng cách sử dụng listener
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        callback(v, insets)
        // Returned unconsumed so child views still receive the same insets.
        insets
    }

    // Yêu cầu áp dụng Insets ban đầu ngay khi View có thể (đã gắn kết)
    if (ViewCompat.isAttachedToWindow(this)) {
        // The view is already attached, so request a dispatch now and the callback fires without
        // waiting for the next layout pass.
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so the insets request fires only on the first attach.
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(this@setOnInsetsApplied)
            }
            override fun onViewDetachedFromWindow(v: View) { /* No-op */ }
        })
    }
}

/**
 * Thực hiện hiệu ứng ẩn (alpha fade out) cho View.
 * @param duration Thời gian Animation (mặc định: 300ms).
 * @param onEnd Hàm callback được gọi sau khi animation kết thúc và View đã được thiết lập GONE.
 */
fun View.fadeOut(duration: Long = 300, onEnd: (() -> Unit)? = null) {
    this.animate()
        .alpha(0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Quan trọng: Thiết lập visibility sau khi animation hoàn tất
                this@fadeOut.visibility = View.GONE
                onEnd?.invoke()
            }
        })
        .start()
}

/**
 * Thực hiện hiệu ứng hiển thị (alpha fade in) cho View.
 * @param duration Thời gian Animation (mặc định: 300ms).
 * @param onEnd Hàm callback được gọi sau khi animation kết thúc.
 */
fun View.fadeIn(duration: Long = 300, onEnd: (() -> Unit)? = null) {
    this.visibility = View.VISIBLE // Quan trọng: Đảm bảo View hiển thị
    this.alpha = 0f // Đặt alpha về 0 để bắt đầu animation từ trong suốt

    val animator = this.animate()
        .alpha(1f)
        .setDuration(duration)
    if (onEnd != null) {
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd.invoke()
            }
        })
    } else {
        // Xóa listener cũ (vd. của fadeOut) để View không bị ẩn sau khi hiện
        animator.setListener(null)
    }
    animator.start()
}

/**
 * Convert dp (Float) to pixel (Int) for current device
 */
fun dpToPx(dp: Float): Int = DisplayUtils.dpToPx(dp)

/**
 * Convert dp (Int) to pixel (Int) for current device
 */
fun dpToPx(dp: Int): Int = DisplayUtils.dpToPx(dp.toFloat())

var View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // Setting false forces VISIBLE, even if the view was GONE before.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) {
        // Setting false forces VISIBLE, even if the view was INVISIBLE before.
        visibility = if (value) View.GONE else View.VISIBLE
    }

val View.isDisplayed: Boolean
    get() = ActivityUtils.isFastClick(this)

/**
 * Goes through the Int result, so the value is already whole pixels and any fraction is lost
 * before widening to Float.
 */
fun dpToPxFloat(dp: Float): Float = DisplayUtils.dpToPx(dp).toFloat()
