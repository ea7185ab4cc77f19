/*
 * Groups the UI config, collect data, ad position id, share list and sticker for one
 * share-to-friend page.
 */
package share

import app.base2.ShareListItem
import com.bratelio.sticker.pojo.OnlineSticker
import java.io.File

/**
 * imgFile and imgShareFunctionOpen are vars, so they can change after construction; imgFile,
 * imgUri and onDoShare may be null.
 */
data class ShareToFriendPageData (
    val pageUiConfig: SharePageUiConfig,
    val collectData: ShareCollectData,
    val adPosId: String,
    val shareList: List<ShareListItem>,
    val sticker: OnlineSticker,
    var imgFile: File?,
    var imgShareFunctionOpen: Boolean,
    val imgUri: String?,
    val onDoShare: (() -> Unit)?,
)
