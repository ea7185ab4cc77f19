/*
 * Sends a profile image file to the server as a multipart form post, and merges a server user
 * record back into the locally held user. The two upload methods build identical requests that
 * differ only in their path. Each takes the user id from UserCenter for the {userId} placeholder
 * and hands the listener straight to HttpApiHelper.postBody. updateUserFromResult handles a
 * response Result: it parses the content, copies selected fields onto the current local user and
 * stores that user back through UserCenter.
 */
package app.profile.upload

import core.AppContext
import app.storage.PreferenceStore
import tenor.UserApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody.Builder as MultipartBuilder
import okhttp3.RequestBody.Companion.asRequestBody
import app.sticker5.ServiceLocator
import com.calrolin.uc.User
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import remoteconfig.AppConfig
import app.flavor.FlavorFlags
import java.io.File

/**
 * Helper class for uploading user profile data (avatar, background) to cloud.
 */
abstract class ProfileUploader {
    companion object {
        /**
         * Uploads a user avatar image to the cloud server.
         */
        fun uploadAvatar(file: File, listener: ResultCallback) {
            // A missing file returns at once and the listener is never called, so a caller waiting
            // for a result gets none.
            if (!file.exists()) return
            // runCatching discards any exception thrown while building or posting the request, and
            // in that case this method does not call the listener either.
            runCatching {
                val args: MutableMap<String, String> = LinkedHashMap()
                // client_ver is added only while isPkgInjectionEnabledValue is false; otherwise
                // the argument map is sent empty.
                if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                    args["client_ver"] = ServiceLocator.getService(
                        AppConfig::class.java
                    ).getClientVersion()
                }

                val bodyRequest = file.asRequestBody()
                val builder = MultipartBuilder()
                val mediaType = "multipart/form-data".toMediaTypeOrNull()
                builder.setType(mediaType!!)
                builder.addFormDataPart("photoFile", file.name, bodyRequest)
                // The extra pkg form field is sent only when the isDetectiveDog flag is on.
                if (FlavorFlags.isDetectiveDog()) {
                    val pkg = AppContext.getContext().packageName
                    builder.addFormDataPart("pkg", pkg)
                }

                HttpApiHelper.postBody(
                    "/r/u/users/{userId}/uploadAvatar",
                    args,
                    builder.build(),
                    hashMapOf("userId" to UserCenter.getInstance().getUserId()),
                    false,
                    0,
                    15_000,
                    listener
                )
            }
        }

        /**
         * Uploads a user background image to the cloud server.
         */
        fun uploadBackground(file: File, listener: ResultCallback) {
            // This has the same early return as the avatar upload: no file means no request and no
            // callback.
            if (!file.exists()) return
            runCatching {
                val args: MutableMap<String, String> = LinkedHashMap()
                if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                    args["client_ver"] = ServiceLocator.getService(
                        AppConfig::class.java
                    ).getClientVersion()
                }

                val bodyRequest = file.asRequestBody()
                val builder = MultipartBuilder()
                val mediaType = "multipart/form-data".toMediaTypeOrNull()
                builder.setType(mediaType!!)
                builder.addFormDataPart("photoFile", file.name, bodyRequest)
                if (FlavorFlags.isDetectiveDog()) {
                    val pkg = AppContext.getContext().packageName
                    builder.addFormDataPart("pkg", pkg)
                }

                HttpApiHelper.postBody(
                    "/r/u/users/{userId}/uploadBackground",
                    args,
                    builder.build(),
                    hashMapOf("userId" to UserCenter.getInstance().getUserId()),
                    false,
                    0,
                    15_000,
                    listener
                )
            }
        }

        /**
         * Updates local user data from server response.
         */
        fun updateUserFromResult(result: Result?, skipFollows: Boolean) {
            // The user to update is fetched before parsing, so a parse failure below leaves it
            // untouched.
            val lastUser: User = UserCenter.getInstance().getUserOrFake()
            // A null result throws here, and content that parses to null ends the method without
            // touching the preference store or UserCenter.
            val serverUser = UserApi.parseUser(result!!.content) ?: return

            if (serverUser.groupId != null) {
                PreferenceStore.getInstance()
                    .put("remote_user_group_id", serverUser.groupId)
            }
            if (serverUser.group != null) {
                UserCenter.getInstance().setGroup(serverUser.group)
            }

            // Fields merge by different rules: role always takes the server value, and contentLang
            // changes only when the server value is positive (a server 0 keeps a local 3). snsInfo
            // only fills a local null and never replaces an existing value.
            lastUser.role = serverUser.role
            if (serverUser.contentLang > 0) {
                lastUser.contentLang = serverUser.contentLang
            }
            if (lastUser.snsInfo == null) {
                lastUser.snsInfo = serverUser.snsInfo
            }

            // When skipFollows is true, the local follower and following counts stay as they were.
            if (!skipFollows) {
                lastUser.followers = serverUser.followers
                lastUser.followings = serverUser.followings
            }

            UserCenter.getInstance().setUser(false, lastUser)
        }
    }
}
