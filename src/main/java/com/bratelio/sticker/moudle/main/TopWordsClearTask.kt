/*
 * Clears the search header's "topword" words by passing an empty list.
 */
package com.bratelio.sticker.moudle.main

class TopWordsClearTask(private val activity: MainActivity) {
    fun run() {
        activity.binding.mainSearchHeaderLayout.setSearchWords(emptyList(), "topword", 5000)
    }
}
