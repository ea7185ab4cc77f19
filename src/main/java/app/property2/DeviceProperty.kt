package app.property2

import android.os.Build
import app.property.PropertyBase

/** The device model and API level, e.g. "Pixel 7/34". */
object DeviceProperty : PropertyBase<String>("property_device") {

    override fun resolve(): String = "${Build.MODEL}/${Build.VERSION.SDK_INT}"
}
