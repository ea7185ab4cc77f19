package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.fragment.app.FragmentActivity

internal class BookmarkLookupLambda(
    private val names: Map<String, String> ,
    private val name: String?,
    private val activity: FragmentActivity,
) : (String) -> Unit {
    override fun invoke(it: String) {
        openBookmark(it)
    }

    // Starts the download only when both the mapped value and the name are present and not blank.
    private fun openBookmark(it: String) {
        // The value mapped to the key, not the key itself, becomes the download's third argument;
        // unmapped keys do nothing.
        names[it]?.takeUnless { it.isBlank() } ?.let {
            if (!name.isNullOrBlank()) {
                startStickerDownload(activity, name,  it)
            }
        }
    }
}
