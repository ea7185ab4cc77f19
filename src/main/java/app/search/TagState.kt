package app.search

import com.bratelio.sticker.pojo.TenorCategoriesTag

/**
 * The GIF categories shown above the trending feed: the loaded tags, or the error that cleared them.
 */
sealed class TagState {
    class TagSelected(val tags: List<TenorCategoriesTag>) : TagState()
    class TagCleared(val throwable: Throwable) : TagState()
}
