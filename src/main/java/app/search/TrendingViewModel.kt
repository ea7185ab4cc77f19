/*
 * Loads trending items from TenorRepository in pages of 20 and publishes progress through three
 * state flows. loadTrending clears the page cursor for "OnPull" or "OnResume" and then collects
 * the repository flow in a coroutine. handleResults stores the next key, sets the step, and emits
 * a success; catch emits an error instead. Because nextKey persists between calls, "OnLoadMore"
 * continues from the last page.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bratelio.sticker.pojo.TenorTrendingBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import log.Logger2
import tenor.TenorRepository

class TrendingViewModel : ViewModel() {

    private val repository = TenorRepository()

    /**
     * Null after a reset, or when the last response had no usable next key.
     */
    private var nextKey: String? = null

    val loadingState = MutableStateFlow(false)

    // 2 while loading, 1 when more pages remain, 4 when the end is reached, 3 on failure
    val loadStep = MutableStateFlow(0)

    val resultFlow = MutableStateFlow<TrendingResult?>(null)

    fun loadTrending(portal: String) {
        Logger2.info("TenorTrendingViewModel", "trending: $portal")

        if (portal == "OnPull" || portal == "OnResume") {
            nextKey = null
        }

        viewModelScope.launch {
            // A load-more leaves loadingState alone, so only loadStep shows its progress.
            if (portal != "OnLoadMore") {
                loadingState.emit(true)
            }

            loadStep.emit(2)
            repository.trending(nextKey, 20)
                .catch { error ->
                    loadingState.emit(false)
                    loadStep.emit(3)
                    resultFlow.emit(TrendingResult.Error(error))
                }
                .collect { bean ->
                    handleResults(bean, portal)
                }
        }
    }

    private suspend fun handleResults(bean: TenorTrendingBean, portal: String) {
        loadingState.emit(false)

        val values = bean.results ?: emptyList()
        bean.next.also {
            // A blank next key counts as the end, so loadStep becomes 4.
            nextKey = if (it.isNullOrBlank()) null else it
        }

        loadStep.emit(
            if (nextKey == null) 4 else 1
        )

        resultFlow.emit(TrendingResult.Success(values, portal))
    }

    companion object
}
