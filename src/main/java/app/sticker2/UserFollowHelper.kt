package app.sticker2

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.storage.PreferenceStore
import com.calrolin.uc.User
import log.Logger2
import tenor.UserApi

/**
 * Users this user follows and users this user reported, kept in PreferenceStore lists. A follow
 * or unfollow is also sent to the server (UserApi); reported users' content is filtered out of lists.
 */
object UserFollowHelper {
    private const val FOLLOWED_KEY = "followed_users"
    private const val REPORTED_KEY = "reported_users"

    @JvmStatic
    fun isFollowingId(userId: String?): Boolean {
        if (userId.isNullOrEmpty()) return false
        return PreferenceStore.getInstance().contains(FOLLOWED_KEY, userId)
    }

    @JvmStatic
    fun isFollowing(user: User?): Boolean = isFollowingId(user?.id)

    /** Follows the user, or unfollows one already followed; loc is the page the tap came from. */
    @JvmStatic
    fun toggleFollowUserId(userId: String?, loc: String?) {
        if (userId.isNullOrEmpty()) return
        val pref = PreferenceStore.getInstance()
        if (isFollowingId(userId)) {
            pref.removeFromList(FOLLOWED_KEY, userId)
            UserApi.unfollowUser(userId)
            Analytics.logEvent("User_Unfollow_Click", AnalyticsParams.of(loc))
        } else {
            pref.addToList(FOLLOWED_KEY, userId)
            UserApi.followUser(userId)
            Analytics.logEvent("User_Follow_Click", AnalyticsParams.of(loc))
        }
        Logger2.info("UserFollowHelper", "toggle follow $userId from $loc")
    }

    @JvmStatic
    fun toggleFollowUser(user: User?, loc: String?) = toggleFollowUserId(user?.id, loc)

    @JvmStatic
    fun reportUser(userId: String?) {
        if (userId.isNullOrEmpty()) return
        PreferenceStore.getInstance().addToList(REPORTED_KEY, userId)
    }

    @JvmStatic
    fun getReportedUserIds(): List<String> = listOf(*PreferenceStore.getInstance().getStringArray(REPORTED_KEY))
}
