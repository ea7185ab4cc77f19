/*
 * Fresco controller listener that measures the milliseconds from request submission to the final
 * image being set and reports them to an optional callback.
 */
package app.imageload

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener

class LoadTimer(private val callback: LoadTimeCallback?): BaseControllerListener<Any>() {

    private var startTime = -1L
    private var endTime = -1L

    override fun onSubmit(id: String, callerContext: Any?) {
        startTime = System.currentTimeMillis()
    }

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        endTime = System.currentTimeMillis()
        callback?.onTime(endTime - startTime)
    }
}
