package app.transform

import android.graphics.Bitmap
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * A change made in place to a decoded image, run by Fresco as a postprocessor
 * (ImageRequestBuilder.setPostprocessor).
 */
abstract class BitmapTransformation : BasePostprocessor() {

    abstract fun transform(bitmap: Bitmap)

    override fun process(bitmap: Bitmap) {
        transform(bitmap)
    }
}
