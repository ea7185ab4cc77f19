/*
 * Builds a PackRecreateModel from the pack id and animated flag, returning it for any requested
 * class through an unchecked cast.
 */
package app.groupjoin.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PackRecreateViewModelFactory(
    private val packId: String,
    private val animated: Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return PackRecreateModel(packId, animated) as T
    }
}
