/*
 * Holds the fragment show state for the search screen, starting as HiddenState. Other code reads
 * it through the read-only state flow. setFragmentState emits asynchronously on viewModelScope, so
 * the value is not yet updated when the call returns.
 */
package com.bratelio.sticker.moudle.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import log.Logger2

class SearchContainerViewModel : ViewModel() {

    private val mutableState = MutableStateFlow<FragmentShowState>(FragmentShowState.HiddenState)
    val state = mutableState.asStateFlow()

    fun setFragmentState(state: FragmentShowState) {
        Logger2.debug(TAG, "setFragmentShowedState: $state")
        viewModelScope.launch { mutableState.emit(state) }
    }

    companion object {
        private const val TAG = "SearchContainerViewMode"
    }
}
