/*
 * Exposes maker styles as paged data, plus a random pick from the repository's styles list.
 * loadStyles collects the repository's style flow to its last value on the IO dispatcher and
 * discards any error. randomStyle returns null while that list is empty.
 */
package app.maker.style

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository
import com.bratelio.sticker.moudle.maker.repository.StyleListSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch

class MakerStyleViewModel : ViewModel() {

    private val tag = "MakerStyleVm"

    private val repository by lazy {
        StyleListRepository()
    }

    fun loadStyles() {
        // GlobalScope keeps this load running even after the ViewModel is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                repository.fetchStylesFlow("").last()
            }
        }
    }

    fun randomStyle(): MakerStyleEntity? {
        return repository.styles.randomOrNull()
    }

    private var selectedStyle: String? = null

    /**
     * Each new paging source gets the current selectedStyle and reports changes back through its
     * callback, so a recreated source starts from the last reported value.
     */
    val styleFlow: Flow<PagingData<MakerStyleEntity>> = Pager(
        config = PagingConfig(
            pageSize = 18
        ),
        pagingSourceFactory = {
            StyleListSource(repository, selectedStyle) {
                selectedStyle = it
            }
        }
    ).flow.cachedIn(viewModelScope)
}
