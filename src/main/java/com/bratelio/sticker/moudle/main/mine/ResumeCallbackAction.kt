/*
 * A no-argument callback that tells the view model to refresh.
 */
package com.bratelio.sticker.moudle.main.mine

private class ResumeCallbackAction(
    private val viewModel: PackPageViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
