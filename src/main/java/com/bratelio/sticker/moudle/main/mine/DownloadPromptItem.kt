/*
 * Renders a full-width download prompt in a lazy list; tapping it finishes the activity and posts
 * a deep link event.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import event.DeepLinkEvent
import event.EventDispatcher
import membership.MembershipManager

class DownloadPromptItem(private val activity: Activity?){

    @Composable
    fun LazyItemScope.DownloadPromptContent() {
        DownloadPrompt(Modifier.fillMaxWidth(), "Touch to download Packs") {
            activity?.let {
                it.finish()
                // Members and non-members get different deep link targets, both on the for_you
                // tab; with a null activity the tap does nothing.
                val deeplinkUri = if (MembershipManager.isMember()) {
                    "meme://sticker.style/m/style?tab=for_you"
                } else {
                    "meme://sticker.style/m/pack?tab=for_you"
                }
                EventDispatcher.getDefault().post(DeepLinkEvent(610000, deeplinkUri))
            }
        }
    }
}
