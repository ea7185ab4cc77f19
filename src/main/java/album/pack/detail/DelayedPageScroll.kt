/*
 * Stores position plus two on the view model, so 3 becomes 5.
 */
package album.pack.detail

internal fun delayedPageScroll(viewModel: AlbumPackViewModel, position: Int) {
    viewModel.position = position + 2
}
