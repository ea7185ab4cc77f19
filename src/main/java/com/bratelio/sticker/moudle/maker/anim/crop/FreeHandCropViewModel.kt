/*
 * Builds a CropRepository from the screen arguments and drives a read-only view state from Idle
 * through Loading to Ready or Error. Loading decodes the source bitmap first. When the
 * remote-config flag is on, it then collects the segmentation flow, and otherwise it goes straight
 * to Ready.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.RemoteConfigLoader
import app.tools.MakerType
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class FreeHandCropViewModel : ViewModel() {
    private val tag = "FreeHCropVm"

    /**
     * Assigned only in loadFromBundle when the key is present; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: CropRepository

    private val stateFlow = MutableStateFlow<CropViewState>(CropViewState.Idle)
    val state: StateFlow<CropViewState> = stateFlow

    val events = MutableSharedFlow<CropViewState>()
    val cropType = MakerType.SimpleMakerAiCrop

    /**
     * Launches its own coroutine so that code which cannot suspend can still set the state.
     */
    private fun emitState(newState: CropViewState) = viewModelScope.launch { stateFlow.emit(newState) }


    /**
     * Reads the crop arguments, decodes the source image and segments its subjects.
     */
    fun loadFromBundle(arguments: Bundle?) {
        // A null bundle, or one without the uri key, goes straight to Error(true) and never
        // reaches the CropRepository constructor.
        arguments?.takeIf { it.containsKey("intent_media_uri") }?.let { bundle ->
            repository = CropRepository(bundle)
            emitState(CropViewState.Loading)
            viewModelScope.launch {
                repository.prepareSourceBitmap()
                if (repository.sourceBitmap == null) {
                    DebugToast.showShortToast(AppContext.get(), "Oops,something wrong")
                    emitState(CropViewState.Error(true))
                    return@launch
                }
                if (RemoteConfigLoader.getInstance().getNgalleryAiCropEnabled()) {
                    // Segment the subjects; every emitted result marks the view as ready
                    repository.segmentSubjects()
                        .flowOn(Dispatchers.IO)
                        .catch { e ->
                            e.printStackTrace()
                        }
                        .collect {
                            // A null emission from a failed segmentation also leads to Ready, and
                            // errors caught above are only printed.
                            emitState(CropViewState.Ready)
                        }
                } else {
                    emitState(CropViewState.Ready)
                }
            }
        } ?: emitState(CropViewState.Error(true))

    }


}
