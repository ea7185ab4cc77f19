/*
 * Supplies the application context as a function, usable as a lazy initializer.
 */
package superman

import android.content.Context
import core.AppContext

internal object ContextSupplier : () -> Context {
    override fun invoke(): Context {
        return AppContext.getContext()
    }
}
