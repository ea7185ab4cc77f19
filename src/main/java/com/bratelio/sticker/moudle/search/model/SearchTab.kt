package com.bratelio.sticker.moudle.search.model

/**
 * The pages of the search results pager. The names are the ones the remote config's tab list
 * uses ("All", "Sticker", ...), so a config entry maps to a tab by name.
 */
enum class SearchTab {
    All,
    Sticker,
    Pack,
    Tag,
    Template,
    AIGenerated
}
