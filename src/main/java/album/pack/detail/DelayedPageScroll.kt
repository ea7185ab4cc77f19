package album.pack.detail

private fun AlbumPackDetailPage.delayedPageScroll(viewModel: AlbumPackViewModel, position: Int) {
    // The view model gets a position two past the given one, so 3 is stored as 5.
    viewModel.setPosition(position + 2)
}
