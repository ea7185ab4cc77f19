/*
 * Builds the pack detail button flags from the view model's checks and emits them, then emits the
 * whitelist result to relatedEvents.
 */
package com.bratelio.sticker.moudle.detail

internal class EmitDetailStateLambda(
    private val viewModel: PackDetailViewModel,
) {
    suspend fun run() {
        val shareable = viewModel.isShareableStatic()
        // Whitelisted packs are always downloadable; otherwise readyState must be true and
        // isShareableStatic is called a second time.
        val downloadable = if (viewModel.isWhitelisted()) {
            true
        } else {
            viewModel.readyState.value && viewModel.isShareableStatic()
        }
        viewModel.buttonState.emit(
            PackEvent.PackFlags(
                isProtected = shareable,
                downloadable = downloadable,
                readOnly = viewModel.isPackReadOnly(),
                isPrivateShare = viewModel.isPrivateSharePack(),
                isOwn = viewModel.isOwnPack(),
                isLocked = viewModel.isPackLocked()
            )
        )
        viewModel.relatedEvents.emit(viewModel.isWhitelisted())
    }
}
