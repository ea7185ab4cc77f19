/*
 * Binding callback that does nothing, used when a reused card view resets.
 */
package album.pack.detail

import app.binding.InfoCardBinding

object EmptyBindingInitializer : Function1<InfoCardBinding, Unit> {
    override fun invoke(binding: InfoCardBinding) {
    }
}
