package com.bratelio.sticker.moudle.search

import com.bratelio.sticker.moudle.search.model.SearchTab

/**
 * What the search screen asks its result pages to do.
 */
sealed class SearchEvent {
    /** Nothing to do. */
    object NoneEvent : SearchEvent()

    /** A new keyword was entered: every page searches it. */
    data class KeywordEvent(val keyword: String) : SearchEvent()

    /** A page asks for the keyword to be searched again; only the page of [tab] does so. */
    data class SearchRequest(val keyword: String, val tab: SearchTab) : SearchEvent()
}
