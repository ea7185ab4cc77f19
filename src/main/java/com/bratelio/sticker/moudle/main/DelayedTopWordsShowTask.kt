/*
 * Shows the suggestion keys as "topword" words in the search header, passing 2000 where
 * TopWordsShowTask passes 5000; a null list shows no words.
 */
package com.bratelio.sticker.moudle.main

import com.bratelio.sticker.pojo.SearchSuggest

class DelayedTopWordsShowTask(
    private val activity: MainActivity,
    private val suggests: List<SearchSuggest>?
) {
    fun run() {
        activity.binding.mainSearchHeaderLayout.setSearchWords(suggests.orEmpty().map { it.key }, "topword", 2000)
    }
}
