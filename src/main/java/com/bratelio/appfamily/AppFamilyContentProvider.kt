/*
 * Exposes read-only values to other apps through a content provider whose authority is built from
 * the app id that the AppConfig service returns. onCreate registers three URI patterns on a shared
 * matcher, and getType and query both branch on the matched code, so the codes must stay the same
 * across all three methods. Each matched query returns a one-row MatrixCursor holding a remote
 * config string, the notification-enabled flag or a string from the preference store. Inserts,
 * updates and deletes are accepted but change nothing.
 */
package com.bratelio.appfamily

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import app.storage.PreferenceStore
import app.sticker5.ServiceLocator
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import remoteconfig.AppConfig
import superman.SuperManConfig

class AppFamilyContentProvider: ContentProvider() {

    companion object {
        /**
         * Kept in the companion object, so one matcher is shared by every instance of this
         * provider.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        private fun createRemoteConfig(): FirebaseRemoteConfig {
            return FirebaseRemoteConfig.getInstance()
        }

        private fun createCache(): PreferenceStore {
            return PreferenceStore.getInstance()
        }
    }

   /**
    * Lazy, so the remote config and preference store instances are fetched on the first query that
    * needs them rather than in onCreate.
    */
   private val remoteConfig: FirebaseRemoteConfig by lazy { createRemoteConfig() }
   private val cache: PreferenceStore by lazy { createCache() }

    override fun onCreate(): Boolean {
        val config: AppConfig = ServiceLocator.getService(AppConfig::class.java)
        val appid = config.getAppId()
        // For example, an app id of "a.b" gives the authority "a.b.appfamilycontentprovider", and
        // a caller's URI must use exactly that authority to match.
        val BASE_AUTHORITY = "$appid.appfamilycontentprovider"

        // 100: remote config values, 200: notification state, 300: cached values
        uriMatcher.addURI(BASE_AUTHORITY, "remoteconfig/*", 100)
        uriMatcher.addURI(BASE_AUTHORITY, "notification", 200)
        uriMatcher.addURI(BASE_AUTHORITY, "litecache/*", 300)

        return true
    }

    override fun getType(uri: Uri): String? {
        return when(uriMatcher.match(uri)) {
            100 -> "vnd.android.cursor.item/remoteconfig"
            200 -> "vnd.android.cursor.item/notification"
            300 -> "vnd.android.cursor.item/litecache"
            else -> {
                null
            }
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return when(uriMatcher.match(uri)) {
            100 -> {
                // The "*" pattern guarantees one trailing segment, so for remoteconfig/foo the key
                // read is "foo".
                val key : String = uri.lastPathSegment ?: throw IllegalArgumentException("Unknown uri: $uri")
                val result = SuperManConfig.getString(remoteConfig, key)
                val returnCursor = MatrixCursor(arrayOf("value"))
                // A missing value comes back as an empty string, so callers cannot tell an absent
                // key from an empty one.
                returnCursor.addRow(arrayOf(result ?: ""))
                returnCursor
            }
            200 -> {
                // Reported as 1 or 0 in an "enabled" column, since a Cursor has no boolean getter.
                val notificationEnabled = NotificationManagerCompat.from(context!!).areNotificationsEnabled()
                val returnCursor = MatrixCursor(arrayOf("enabled"))
                returnCursor.addRow(arrayOf(if(notificationEnabled) 1 else 0))
                returnCursor
            }
            300 -> {
                val key : String = uri.lastPathSegment ?: throw IllegalArgumentException("Unknown uri: $uri")
                val value = cache.getString(key)
                val returnCursor = MatrixCursor(arrayOf("value"))
                returnCursor.addRow(arrayOf(value ?: ""))
                returnCursor
            }
            else -> {
                // An unmatched URI yields a null cursor rather than an exception.
                null
            }
        }
    }



    /**
     * Deletes, inserts and updates do nothing and report zero rows or no URI.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
