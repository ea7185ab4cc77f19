/*
 * Describes one analytics record about an item, filled with user, app and session defaults,
 * serializable through Moshi and passable in a Parcel. When Item is first initialized, the
 * companion starts an asynchronous fetch of the Firebase app instance id and caches the result.
 * Records built before it arrives carry an empty userPseudoId until fillUserPseudoIdIfEmpty copies
 * the cached value. If none is cached and no fetch is running, that call starts another fetch.
 */
package com.bratelio.serverAnalysis

import android.os.Parcel
import android.os.Parcelable
import core.AppContext
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.calrolin.uc.UserCenter
import com.squareup.moshi.JsonClass
import com.bratelio.sticker.utils.UuidUtils
import app.network.AppConfig
import app.sticker5.ServiceLocator
import log.Logger2
import app.session.SessionManager

@JsonClass(generateAdapter = true)
data class Item(
    var uuid: String = UuidUtils.randomUuidWithoutDashes(),
    var timestamp: Long = System.currentTimeMillis(),
    val app: String = ServiceLocator.getService(AppConfig::class.java).getAppName(),
    val userId: String = UserCenter.getInstance().userId ?: "fake_id",
    var userPseudoId: String = firebaseUserPseudoId,
    val sessionId: String = SessionManager.getSessionId(),
    var type: String = "sticker",
    var portal: String,
    val itemPosition: String,
    val itemId: String,
    val strategy: String,
    var openDetail: String? = null,
    var time: String? = null,
) : Parcelable {

    /**
     * Positional copy that keeps uuid and timestamp, so the copy shares the original's identity,
     * while openDetail and time fall back to null.
     */
    fun copyWithoutDetailAndTime(): Item {
        return Item(uuid, timestamp, app, userId, userPseudoId, sessionId, type, portal, itemPosition, itemId, strategy)
    }

    fun refreshTimestamp() {
        timestamp = System.currentTimeMillis()
    }

    fun fillUserPseudoIdIfEmpty() {
        if (userPseudoId.isEmpty()) {
            userPseudoId = firebaseUserPseudoId
            if (userPseudoId.isEmpty() && !fetchInFlight) {
                fetchFirebaseUserPseudoId()
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in ItemCreator.createFromParcel; swapping two lines
     * would silently swap fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeLong(timestamp)
        dest.writeString(app)
        dest.writeString(userId)
        dest.writeString(userPseudoId)
        dest.writeString(sessionId)
        dest.writeString(type)
        dest.writeString(portal)
        dest.writeString(itemPosition)
        dest.writeString(itemId)
        dest.writeString(strategy)
        dest.writeString(openDetail)
        dest.writeString(time)
    }

    class ItemCreator : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            // Reads in the order writeToParcel wrote. The first eleven strings use !!, so a parcel
            // holding null there throws NullPointerException, while openDetail and time may be
            // null.
            return Item(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = ItemCreator()

        private var firebaseUserPseudoId: String = ""

        @Volatile
        private var fetchInFlight = false

        init {
            fetchFirebaseUserPseudoId()
        }

        fun fetchFirebaseUserPseudoId() {
            fetchInFlight = true
            // The complete listener runs on both success and failure, so each outcome clears
            // fetchInFlight; on failure both listeners run.
            FirebaseAnalytics.getInstance(AppContext.getContext()).appInstanceId
                .addOnCompleteListener { onFirebaseIdSuccess(it) }
                .addOnFailureListener { onFirebaseIdFailure(it) }
        }

        private fun onFirebaseIdSuccess(task: Task<String>) {
            fetchInFlight = false
            // Failed tasks are handled by the failure listener
            if (!task.isSuccessful) return
            // A null result leaves the cache empty, so the next fillUserPseudoIdIfEmpty retries.
            firebaseUserPseudoId = task.result ?: ""
            Logger2.d("FirebaseUPId", "View firebaseUserPseudoId : $firebaseUserPseudoId")
        }

        private fun onFirebaseIdFailure(e: Exception) {
            Logger2.d("FirebaseUPId", " onFail need retry")
            // A later fillUserPseudoIdIfEmpty call starts a new fetch.
            fetchInFlight = false
        }
    }
}
