/*
 * Holds the ordered search tabs and the default tab, and maps a tab to its position in that order.
 */
package com.bratelio.sticker.moudle.search.model

import androidx.annotation.Keep

@Keep
data class SearchTabConfig(
    val tabs: List<SearchTab> = listOf(
        SearchTab.All,
        SearchTab.Sticker,
        SearchTab.Pack
    ),
    val default: SearchTab = SearchTab.All,
) {
    fun getIndex(tab: SearchTab) = tabs.indexOf(tab)
    /**
     * Gives -1 when default is not one of tabs, so callers must handle a missing default.
     */
    val defaultIndex get() = tabs.indexOf(default)
}
