package windowinsets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

 /**
  * Feeds one View's window insets into a WindowInsetsSet. Only one start/stop pair may be active
  * at a time.
  */
 class ViewWindowInsetObserver(private val view: View) {

    /*start用于监听view上insets的变化，并将它更新至windowInsets中*/
    fun start(windowInsets: WindowInsetsSet, consume: Boolean, animate: Boolean) {
        // If start is called while already observing, require throws IllegalArgumentException
        // before any listener is replaced.
        require(!attached) {
            "start() called, but this ViewWindowInsetObserver is " +
                    "already observing"
        }

        //registers a callback to be invoked when the given View's insets change.
        //An implementation of OnApplyWindowInsetsListener should return an instance of WindowInsetsCompat.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(windowInsets, consume, v, insets)
        }

        // Requests insets again each time the view is re-attached, because a detached view gets no
        // inset dispatch.
        view.addOnAttachStateChangeListener(attachListener)
        if (animate) {
            ViewCompat.setWindowInsetsAnimationCallback(view, InsetsAnimationCallback(windowInsets))
        } else {
            ViewCompat.setWindowInsetsAnimationCallback(view, null)
        }

        // If the view is already attached, it will not get another attach event, so insets are
        // requested now. Otherwise the attach listener requests them.
        if (view.isAttachedToWindow) {
            view.requestApplyInsets()
        }
        // Set only after every registration succeeds, so stop can only run after a complete
        // start.
        attached = true
    }

    fun stop(){
        require(attached) {
            "stop() called, but this ViewWindowInsetObserver is " +
                    "not currently observing"
        }
        view.removeOnAttachStateChangeListener(attachListener)
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
        ViewCompat.setWindowInsetsAnimationCallback(view, null)
        attached = false
    }

   /**
    * Copies the values and visibility of each of the five inset types into the matching entry of
    * windowInsets, on every dispatch.
    */
   private fun applyWindowInsets(
        windowInsets: WindowInsetsSet, consume: Boolean, view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        with(windowInsets.statusBars) {
            InsetsUtil.assign(state(), insets.getInsets(WindowInsetsCompat.Type.statusBars()))
            update(insets.isVisible(WindowInsetsCompat.Type.statusBars()))
        }
        with(windowInsets.navigationBars) {
            InsetsUtil.assign(
                state(),
                insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            )
            update(insets.isVisible(WindowInsetsCompat.Type.navigationBars()))
        }
        with(windowInsets.systemGestures) {
            InsetsUtil.assign(state(), insets.getInsets(WindowInsetsCompat.Type.systemGestures()))
            update(insets.isVisible(WindowInsetsCompat.Type.systemGestures()))
        }
        with(windowInsets.ime) {
            InsetsUtil.assign(state(), insets.getInsets(WindowInsetsCompat.Type.ime()))
            update(insets.isVisible(WindowInsetsCompat.Type.ime()))
        }
        with(windowInsets.displayCutout) {
            InsetsUtil.assign(state(), insets.getInsets(WindowInsetsCompat.Type.displayCutout()))
            update(insets.isVisible(WindowInsetsCompat.Type.displayCutout()))
        }
        // Returning CONSUMED means child views receive no insets. Returning insets passes the same
        // values down to them.
        return if (consume) {
            WindowInsetsCompat.CONSUMED
        } else {
            insets
        }
    }

    private var attached = false

    /**
     * A [View.OnAttachStateChangeListener] that will queue up a request to apply
     * insets when a view is attached to a window.
     */
    private val attachListener = AttachStateListener()

    private class AttachStateListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.requestApplyInsets()
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }
}
