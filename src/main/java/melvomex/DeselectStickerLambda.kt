/*
 * Returns a copy of the view model's pending list with the sticker removed; when removal succeeds,
 * the first ignoredNames entry moves from ignoredNames into that copy.
 */
package melvomex

import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope

internal class DeselectStickerLambda(private val viewModel: OnlineStickerViewModel,
                                     private val sticker: OnlineSticker) : suspend (CoroutineScope) -> MutableList<OnlineSticker> {
    override suspend operator fun invoke(scope: CoroutineScope): MutableList<OnlineSticker>{
        var pendingList = viewModel.pendingPacks.value.toMutableList()
        // A sticker not in the list yields the unchanged copy and leaves ignoredNames alone.
        if (!pendingList.remove(sticker)) return pendingList
        // the first waiting sticker takes the freed place
        viewModel.ignoredNames.firstOrNull()?.let {
            pendingList.add(it)
            viewModel.ignoredNames.remove(it)
        }
        return pendingList
    }
}
