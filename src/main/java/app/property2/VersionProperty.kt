/*
 * Reports the installed package's version name, falling back to "unknown" when the name is absent
 * or the package lookup throws.
 */
package app.property2

import app.property.PropertyBase
import core.AppContext

/** The app's version name. */
object VersionProperty : PropertyBase<String>("property_version") {

    override fun resolve(): String {
        val context = AppContext.getContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
}
