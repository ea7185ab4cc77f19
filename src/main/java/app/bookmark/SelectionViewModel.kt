/*
 * Holds selection state for an edit mode: a flag and the ids of selected items, both kept as state
 * flows and updated in viewModelScope coroutines. Turning edit mode off also empties the
 * selection.
 */
package app.bookmark

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SelectionViewModel: ViewModel() {
    //选中的item
    val selectedIds = MutableStateFlow<List<String>>(mutableListOf())

    val editMode = MutableStateFlow(false)

    fun setEditMode(enabled: Boolean) {
        viewModelScope.launch {
            editMode.emit(enabled)
            if (enabled == false) {
                selectedIds.emit(mutableListOf())
            }
        }
    }

    fun toggleSelection(id: String) {
        viewModelScope.launch {
            // Works on a copy, so the list held in the flow is never changed in place; toggling
            // the same id twice leaves it unselected.
            val list = selectedIds.value.toMutableList()
            if (list.contains(id)) {
                list.remove(id)
            } else {
                list.add(id)
            }
            selectedIds.emit(list)
        }
    }
}
