package com.bratelio.sticker.moudle.search

/**
 * Which part of the search container is showing.
 */
sealed class FragmentShowState {
    /** Nothing shown yet. */
    object HiddenState : FragmentShowState()

    /** Suggestions and history, while the user types. */
    object SuggestState : FragmentShowState()

    /** The results pager, after a search. */
    object ResultState : FragmentShowState()
}
