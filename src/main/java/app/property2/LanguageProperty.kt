/*
 * Reports the default locale's language code as the language property value.
 */
package app.property2

import app.property.PropertyBase
import java.util.Locale

/** The device language. */
object LanguageProperty : PropertyBase<String>("property_language") {

    override fun resolve(): String = Locale.getDefault().language
}
