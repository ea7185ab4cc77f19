/*
 * Wraps each Tenor API request in a cold flow that emits a single response object when collected.
 * Every method reads HttpApiHelper.isPkgInjectionEnabledValue() and calls either the plain
 * endpoint or its Alt counterpart on the shared TenorApiHolder.api, so both variants must yield
 * the same response type. Nothing is caught here, so any exception from a call reaches the
 * collector.
 */
package tenor

import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.pojo.TenorCategoriesBean
import com.bratelio.sticker.pojo.TenorSearchBean
import com.bratelio.sticker.pojo.TenorSearchSuggestion
import com.bratelio.sticker.pojo.TenorTrendingBean
import kotlinx.coroutines.flow.flow

class TenorRepository {

    /**
     * Fetch suggestions by keyword.
     * */
    fun searchSuggestions(q: String) = flow {
        // The flag is checked inside the flow builder, so it is read again on each collection
        // rather than when searchSuggestions is called.
        val ret: TenorSearchSuggestion = if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            TenorApiHolder.api.fetchAutocomplete(q = q)
        } else {
            TenorApiHolder.api.fetchAutocompleteAlt(q = q)
        }
        // emit runs only after the request returns, so collectors see nothing until it completes.
        emit(ret)
    }

    /**
     * Fetch Categories result.
     * */
    fun categories() = flow {
        val ret: TenorCategoriesBean = if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            TenorApiHolder.api.fetchCategories()
        } else {
            TenorApiHolder.api.fetchCategoriesAlt()
        }
        emit(ret)
    }

    /**
     * Search TENOR with keywords.
     * */
    fun search(q: String, cursor: String?, limit: Int?) = flow {
        // cursor is forwarded as pos, and limit unchanged; nulls pass straight to either variant.
        val ret: TenorSearchBean = if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            TenorApiHolder.api.search(q, pos = cursor, limit = limit)
        } else {
            TenorApiHolder.api.searchAlt(q, pos = cursor, limit = limit)
        }
        emit(ret)
    }

    /**
     * Fetch trending.
     * */
    fun trending(cursor: String?, limit: Int?) = flow {
        val ret: TenorTrendingBean = if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            TenorApiHolder.api.fetchTrending(pos = cursor, limit = limit)
        } else {
            TenorApiHolder.api.fetchTrendingAlt(pos = cursor, limit = limit)
        }
        emit(ret)
    }

    /**
     * Fetch trending keywords.
     * */
    fun featuredSuggestions() = flow {
        val ret: TenorSearchSuggestion = if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            TenorApiHolder.api.fetchTrendingTerms()
        } else {
            TenorApiHolder.api.fetchTrendingTermsAlt()
        }
        emit(ret)
    }

}
