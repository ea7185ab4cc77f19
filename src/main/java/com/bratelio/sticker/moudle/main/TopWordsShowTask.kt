/*
 * Shows the keys of the given suggestions as "topword" words in the main search header; a null
 * list shows no words.
 */
package com.bratelio.sticker.moudle.main

import com.bratelio.sticker.pojo.SearchSuggest

class TopWordsShowTask(
    private val activity: MainActivity,
    private val suggests: List<SearchSuggest>?
) {
    fun run() {
        activity.binding.mainSearchHeaderLayout.setSearchWords(suggests.orEmpty().map { it.key }, "topword", 5000)
    }
}
