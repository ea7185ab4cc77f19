/*
 * Shows a small hint window anchored to the bottom of the screen, bobs it up and down twice and
 * then closes it. onCreate marks the hint in AppContext, places the window, sets the Compose UI
 * from SAFHintContent, starts the animator and subscribes to bus events. The hint closes when the
 * animation ends, when a 600000 event arrives, or through its close button. onDestroy then clears
 * the mark and posts a 900 event.
 */
package com.bratelio.sticker.moudle.stickers.wa

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import windowinsets.WindowInsetsContent
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import app.extensions.subscribeOnLifecycle
import log.Logger2
import com.bratelio.sticker.utils.ActivityUtils

/**
 * 描述:SAF引导提示页面
 */
class SAFHintActivity : AppCompatActivity() {

    override fun onBackPressed() {
        Logger2.log("SAFHintActivity", "onBackPressed: ")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Not-touch-modal lets taps outside this window reach the windows behind it, so the screen
        // underneath stays usable while the hint shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // The saf_hint key stays set for the activity's lifetime and is removed in onDestroy.
        AppContext.put("saf_hint", true)
        super.onCreate(savedInstanceState)

        // 初始化窗口位置
        setupWindowPosition()
        
        // 设置Compose内容
        setupContent()
        
        // 启动动画
        startHintAnimation()
        
        // 监听权限事件
        subscribeOnLifecycle { finishOnPermissionEvent(it) }
    }

    private fun setupWindowPosition() {
        // With bottom gravity, attributes.y is an offset up from the bottom edge. 160 is the same
        // as DEFAULT_Y, the animation's resting point.
        window.setGravity(Gravity.BOTTOM)
        window.attributes.y = 160
    }

    /**
     * 设置Compose内容
     */
    private fun setupContent() {
        setContent {
            WindowInsetsContent { 
                SAFHintContent(this@SAFHintActivity)
            }
        }
    }

    override fun onDestroy() {
        AppContext.remove("saf_hint")
        super.onDestroy()
        // The event is posted from onDestroy, so it goes out whichever way the hint was closed.
        EventBus.getInstance().post(MsgEvent(900, "media_permission"))
    }

    /**
     * 启动提示动画
     */
    private fun startHintAnimation() {
        // The keyframes 0, 1, 0, 1, 0 make two up-and-down bounces spread evenly over the 2500 ms
        // duration.
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, 1f, 0f)
        valueAnimator.addUpdateListener {
            updateWindowPosition(it)
        }
        valueAnimator.duration = ANIMATION_DURATION
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Finishing here makes the hint close itself once both bounces are done.
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        valueAnimator.start()
    }

    private fun updateWindowPosition(animator: ValueAnimator) {
        // Skips writing window attributes when the activity is already finishing or destroyed.
        if (ActivityUtils.isActivityGone(this@SAFHintActivity)) {
            return
        }
        val value = animator.animatedValue as Float
        val lp = window.attributes
        // For example, a value of 0.5 gives 160 + 30 = 190 and a value of 1 gives 220, so the
        // window moves between 160 and 220.
        lp.y = DEFAULT_Y + (BOUNCE_RANGE * value).toInt()
        // Reassigning attributes is what passes the new position to the window; changing lp alone
        // does not move it.
        window.attributes = lp
    }

    private fun finishOnPermissionEvent(event: MsgEvent) {
        // Other event codes are ignored, and finish is skipped if the activity is already gone.
        if (event.code == 600000 && !ActivityUtils.isActivityGone(this)) {
            finish()
        }
    }
    
    companion object {
        private const val ANIMATION_DURATION = 2500L
        private const val BOUNCE_RANGE = 60
        private const val DEFAULT_Y = 160
    }
}
