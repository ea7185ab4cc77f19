package viewmodel

import androidx.lifecycle.ViewModel
import share.ShareToFriendPageData

/**
 * State of the share-to-friend dialog that outlives its view: the page data it was opened with,
 * the page it was opened from (the prefix of its analytics events) and the sticker's share link
 * once it has been built.
 */
class ShareViewModel : ViewModel() {

    var shareData: ShareToFriendPageData? = null

    var sourceName: String = ""

    private var shareLink: String? = null

    /** Events are named "<source page>_<share type>Dlg_<action>". */
    val eventPrefix: String
        get() = sourceName

    /** The id of the shared sticker ("" before shareData is set). */
    val id: String
        get() = shareData?.sticker?.id.orEmpty()

    fun getShareLink(): String? = shareLink

    fun setShareLink(link: String?) {
        shareLink = link
    }
}
