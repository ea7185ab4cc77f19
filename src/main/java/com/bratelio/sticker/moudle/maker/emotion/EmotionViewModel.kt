/*
 * Holds UI state for the emotion sticker maker. Two LiveData fields carry the latest text-style
 * and toggle events, and addText and updateToggle replace them wholesale. A paged flow of online
 * stickers is led by an "Add" placeholder. Emotion category names come from the app's emotion
 * assets folder, listed on the IO dispatcher and kept in memory after the first non-empty result.
 */
package com.bratelio.sticker.moudle.maker.emotion

import core.AppContext
import app.maker.textedit.ColorGradient
import app.maker.textedit.GradientColors
import app.maker.textedit.PlainGradient
import app.maker.textedit.StrokeGradient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertHeaderItem
import com.bratelio.sticker.pojo.OnlineSticker
import emotion.StickerRemoteMediator
import emotion.StickerTemplateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class EmotionViewModel : ViewModel() {
    /**
     * Starts at position 0 with empty text, black fill, white stroke and the default background,
     * so observers get a value before addText runs.
     */
    val textState = MutableLiveData(
        EmotionEvent.TextEvent(
            0, "",
            PlainGradient(GradientColors.BLACK),
            StrokeGradient.whiteInstance,
            ColorGradient.defaultGradient
        )
    )
    val toggleState = MutableLiveData(EmotionEvent.ToggleEvent(0, false))

    fun addText(
        position: Int, text: String, color: PlainGradient,
        strokeColor: StrokeGradient,
        bgColor: ColorGradient
    ) {
        // setValue must run on the main thread; each call swaps in a new event instead of changing
        // the old one.
        textState.setValue(
            EmotionEvent.TextEvent(position, text, color, strokeColor, bgColor)
        )
    }

    fun updateToggle(position: Int, on: Boolean) {
        toggleState.setValue(
            EmotionEvent.ToggleEvent(position, on)
        )
    }

    var busy = false

    val store = StickerTemplateRepository()

    private var selectedEmotion: String? = null
    /**
     * Emits the result of loadEmotionNames once, when the LiveData first becomes active.
     */
    val emotionsLiveData = liveData {
        emit(loadEmotionNames())
    }

    /**
     * Each new paging source reads selectedEmotion when it is created, and the mediator's callback
     * writes it back, so the last reported emotion carries over to the next source after an
     * invalidation.
     */
    val emotionFlow: Flow<PagingData<OnlineSticker>> = Pager(
        PagingConfig(pageSize = 18),
        pagingSourceFactory = {
            StickerRemoteMediator(store, selectedEmotion) {
                selectedEmotion = it
            }
        }
    ).flow.cachedIn(viewModelScope).map {
        // Leading placeholder entry used as the "add" item.
        it.insertHeaderItem(item = OnlineSticker().apply {
            // The header is added inside map after cachedIn, so it is inserted again for each
            // collection of the cached data.
            id = "Add"
        })
    }

    private val emotionNames = ArrayList<String>()

    suspend fun loadEmotionNames() = withContext(Dispatchers.IO) {
        // Later calls return the in-memory list; an empty first result is not kept, so the asset
        // listing is tried again on the next call.
        if (emotionNames.isNotEmpty()) {
            return@withContext emotionNames
        }
        val names = ArrayList<String>()
        try {
            // Any failure while listing assets is swallowed and yields an empty list.
            val list = AppContext.context.assets.list("emotion")
            if (!list.isNullOrEmpty()) {
                names.addAll(list)
            }
        } catch (th: Throwable) {

        }
        // The first call returns its own list, names, while later calls return the shared
        // emotionNames list.
        emotionNames.addAll(names)
        return@withContext names
    }

    sealed class EmotionEvent {
        class TextEvent(
            val position: Int,
            val text: String,
            val color: PlainGradient,
            val strokeColor: StrokeGradient,
            val bgColor: ColorGradient
        ) : EmotionEvent()

        /**
         * ToggleEvent is nested in EmotionEvent but does not extend it.
         */
        class ToggleEvent(val position: Int, val on: Boolean)
    }
}
