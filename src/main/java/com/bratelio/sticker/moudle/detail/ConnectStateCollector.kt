/*
 * Forwards save events to dispatcherHolder.downloadEvents and puts a CONNECT event before each
 * UI_SUCCESS. The success itself is re-emitted from a new viewModelScope coroutine after a random
 * 1000–2000 ms delay, so emit returns at once and later events can reach downloadEvents before the
 * delayed success. Other statuses pass straight through.
 */
package com.bratelio.sticker.moudle.detail

import androidx.lifecycle.viewModelScope
import com.bratelio.sticker.moudle.detail.PackEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class ConnectStateCollector(
    private val dispatcherHolder: DispatcherHolder,
) : FlowCollector<PackEvent.SaveEvent> {

    suspend fun collectState(value: PackEvent.SaveEvent) {
        if (value.status == PackEvent.SaveStatus.UI_SUCCESS) {
            dispatcherHolder.viewModelScope.launch {
                dispatcherHolder.downloadEvents.emit(PackEvent.SaveEvent(PackEvent.SaveStatus.CONNECT))
                withContext(Dispatchers.IO) {
                    delay((1000L..2000L).random())
                }
                dispatcherHolder.downloadEvents.emit(value)
            }
        } else {
            dispatcherHolder.downloadEvents.emit(value)
        }
    }

    override suspend fun emit(value: PackEvent.SaveEvent) {
        collectState(value)
    }
}
