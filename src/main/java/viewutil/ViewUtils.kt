package viewutil

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

object ViewUtils {

    /** Stops the running animations (view animations and animated drawables) of a view tree. */
    @JvmStatic
    fun stopAnimations(view: View?) {
        view ?: return
        view.clearAnimation()
        view.animate().cancel()
        (view.background as? Animatable)?.stop()
        if (view is ImageView) (view.drawable as? Animatable)?.stop()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) stopAnimations(view.getChildAt(i))
        }
    }
}
