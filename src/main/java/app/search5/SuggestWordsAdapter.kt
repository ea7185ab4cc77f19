package app.search5

/** The suggested words of the staggered grid: the same adapter as the two-column one. */
typealias SuggestWordsAdapter = SuggestItemAdapter
