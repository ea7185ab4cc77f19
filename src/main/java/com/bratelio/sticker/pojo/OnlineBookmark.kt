/*
 * Holds one online bookmark decoded by a Moshi-generated adapter, with every field defaulted so
 * partial JSON still builds. Subscription is tracked in the shared preference store under a per-id
 * key, and follow state goes through UserFollowHelper keyed by the author's id.
 */
package com.bratelio.sticker.pojo

import tenor.BookmarkApi
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import app.sticker2.UserFollowHelper
import app.storage.PreferenceStore

@JsonClass(generateAdapter = true)
data class OnlineBookmark(
    val id: String = "",
    val name: String = "",
    val state: Long? = null,
    val stickerCount: Long = 0,
    val subscribeCount: Long = 0,
    val authorInfo: OnlineBookmarkAuthorInfo? = null,
    val allowSearch: Long? = null,
    val createTime: Long? = null,
    val updateTime: Long? = null,
    val previews: MutableList<OnlineBookmarkSticker> = mutableListOf(),
    val shortId: String? = null,
    var subscribeStatus: Int = 0
) {
    fun isFollowed(): Boolean {
        return UserFollowHelper.isFollowingId(authorInfo?.id)
    }

    /**
     * Reads only the stored preference, not subscribeStatus, so it is false for any id that
     * subscribe has not written.
     */
    fun isSubscribed(): Boolean {
        return PreferenceStore.getInstance().getBoolean(localSubscribeStatusKey, false)
    }

    fun followUser(callback: ((Boolean) -> Unit)?) {
        UserFollowHelper.toggleFollowUserId(authorInfo?.id, "BookMarkDetail")
        callback?.invoke(true)
    }

    /**
     * Sets the local flag before calling the server and reports true without waiting for any
     * result; unsubscribe only clears the local flag.
     */
    fun subscribe(callback: ((Boolean) -> Unit)?) {
        PreferenceStore.getInstance().put(localSubscribeStatusKey, true)
        BookmarkApi.subscribeBookmark(id)
        callback?.invoke(true)
    }

    fun unsubscribe(callback: ((Boolean) -> Unit)?) {
        PreferenceStore.getInstance().put(localSubscribeStatusKey, false)
        callback?.invoke(true)
    }

    fun toJson(): String {
        return try {
            val moshi = Moshi.Builder().build()
            OnlineBookmarkJsonAdapter(moshi).toJson(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * A null authorInfo yields "User", the same as a non-artist author.
     */
    val authorTypeName: String
        get() = if (authorInfo?.isArtist() == true) "VUser" else "User"

    private val localSubscribeStatusKey: String
        get() = "bookmark:online_bookmark_subscribe_status:$id"

}
