/*
 * Restores full opacity on views when the guide animation ends or is cancelled, then clears the
 * activity's stored guide animator.
 */
package com.bratelio.sticker.moudle.detail

import android.animation.Animator
import android.view.View

class ListFadeAnimatorListener(
    private val endViews: List<View>,
    private val activity: PackDetail2Activity,
    private val cancelViews: List<View>,
    otherActivity: PackDetail2Activity
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * With the platform animators, a cancel is followed by this end call, so the end views are
     * reset and the fade-end handler also runs after a cancel.
     */
    override fun onAnimationEnd(animation: Animator) {
        endViews.forEach { v -> v.alpha = 1f }
        onFadeAnimationEnd(activity)
        setGuideAnimator(activity, null)
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelViews.forEach { v -> v.alpha = 1f }
        setGuideAnimator(activity, null)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
