/*
 * Each constant defines which Android permissions it asks for on the running SDK, how full and
 * partial grants are detected, and which analytics events it logs. PermissionRequester uses
 * prepare to fill a RuntimePermissions builder and keeps the returned name list to match
 * callbacks. PermissionUtils.checkState combines isGranted and isGrantedPartial into a
 * PermissionResult. logEvent maps numeric action codes to per-type event names, adding a "part"
 * flag for partial grants.
 */
package app.permission

import android.content.Context
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import kotlin.Pair
import permissions.RuntimePermissions

/**
 * key selects this type's entry in the remote config JSON read by PermissionUtils.getResumeConfig.
 */
enum class PermissionType(val key: String) {

    GALLERY("gallery") {
        // On Android 14 and later it requests both image permissions, on 13 READ_MEDIA_IMAGES
        // only, and below that WRITE_EXTERNAL_STORAGE. The order of names matters because
        // callbacks are matched by ordered list equality.
        override fun prepare(xxPermissions: RuntimePermissions): Pair<RuntimePermissions, MutableList<String>> {
            return if (SdkVersionChecker.INSTANCE.isAndroid14OrLater()) {
                buildRequest(
                    xxPermissions,
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                )
            } else if (SdkVersionChecker.INSTANCE.isAndroid13OrLater()) {
                buildRequest(
                    xxPermissions,
                    "android.permission.READ_MEDIA_IMAGES"
                )
            } else {
                buildRequest(
                    xxPermissions,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            }
        }

        // Returns the same name on every SDK; it is the permission passed when opening the
        // settings page.
        override fun getPrimaryPermission(): String {
            return "android.permission.READ_MEDIA_IMAGES"
        }

        // On Android 14 with only READ_MEDIA_VISUAL_USER_SELECTED held, this returns false while
        // isGrantedPartial returns true, so checkState yields GRANTED_PART.
        override fun isGranted(context: Context?): Boolean {
            return if (SdkVersionChecker.INSTANCE.isAndroid13OrLater()) {
                hasPermission(context, "android.permission.READ_MEDIA_IMAGES")
            } else {
                hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
            }
        }

        // A partial grant can only exist on Android 14 and later.
        override fun isGrantedPartial(context: Context?): Boolean {
            return if (SdkVersionChecker.INSTANCE.isAndroid14OrLater()) {
                hasPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            } else {
                false
            }
        }

        // Action 4 with a null result logs nothing. A partial grant logs the same Granted event as
        // a full grant, with part set to "true".
        override fun logEvent(action: Int, permissionResult: PermissionResult?, portal: String) {
            val params = AnalyticsParams.fromPortal(portal)
            when (action) {
                0 -> Analytics.log("Gallery_Permission_Pre_Show", params)
                1 -> Analytics.log("Gallery_Permission_Pre_Request", params)
                2 -> Analytics.log("Gallery_Permission_Pre_Cancel", params)
                3 -> Analytics.log("Gallery_Permission_Request", params)
                4 -> permissionResult?.let {
                    if (it.isGrantedAll) {
                        Analytics.log("Gallery_Permission_Granted", params)
                    } else if (it.isGrantedPart) {
                        Analytics.log("Gallery_Permission_Granted", params.put("part", "true"))
                    } else {
                        Analytics.log("Gallery_Permission_Denied", params)
                    }
                }
            }
        }
    },

    STORAGE("storage") {
        // Always requests the single WRITE_EXTERNAL_STORAGE permission. It returns whatever
        // permission() returns as the builder, instead of going through buildRequest.
        override fun prepare(xxPermissions: RuntimePermissions): Pair<RuntimePermissions, MutableList<String>> {
            val permission = "android.permission.WRITE_EXTERNAL_STORAGE"
            return Pair(xxPermissions.permission(permission), mutableListOf(permission))
        }

        override fun getPrimaryPermission(): String {
            return "android.permission.WRITE_EXTERNAL_STORAGE"
        }

        override fun isGranted(context: Context?): Boolean {
            return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
        }

        // Never partial, so checkState only ever gives GRANTED_ALL or DENIED for this type.
        override fun isGrantedPartial(context: Context?): Boolean {
            return false
        }

        override fun logEvent(action: Int, permissionResult: PermissionResult?, portal: String) {
            val params = AnalyticsParams.fromPortal(portal)
            when (action) {
                0 -> Analytics.log("Storage_Permission_Pre_Show", params)
                1 -> Analytics.log("Storage_Permission_Pre_Request", params)
                2 -> Analytics.log("Storage_Permission_Pre_Cancel", params)
                3 -> Analytics.log("Storage_Permission_Request", params)
                4 -> permissionResult?.let {
                    if (it.isGrantedAll) {
                        Analytics.log("Storage_Permission_Granted", params)
                    } else if (it.isGrantedPart) {
                        Analytics.log("Storage_Permission_Granted", params.put("part", "true"))
                    } else {
                        Analytics.log("Storage_Permission_Denied", params)
                    }
                }
            }
        }
    };

    /**
     * Adds every name to the builder and returns that same builder, plus a mutable list of the
     * names in argument order.
     */
    protected fun buildRequest(
        xxPermissions: RuntimePermissions,
        vararg permissions: String
    ): Pair<RuntimePermissions, MutableList<String>> {
        xxPermissions.permission(*permissions)
        val requestedPermissions = permissions.toMutableList()
        return Pair(xxPermissions, requestedPermissions)
    }

    /**
     * A null context counts as not granted, so checkState with a null context gives DENIED.
     */
    protected fun hasPermission(context: Context?, permission: String): Boolean {
        if (context == null) {
            return false
        }

        return RuntimePermissions.isGranted(context, permission)
    }

    /**
     * Returns the builder to request with and the names it was given; the caller relies on the
     * list matching what the callback later reports.
     */
    abstract fun prepare(xxPermissions: RuntimePermissions): Pair<RuntimePermissions, MutableList<String>>

    abstract fun getPrimaryPermission(): String

    abstract fun isGranted(context: Context?): Boolean

    abstract fun isGrantedPartial(context: Context?): Boolean

    // action: 0 pre-dialog shown, 1 pre-dialog confirmed, 2 pre-dialog cancelled, 3 system request, 4 result
    abstract fun logEvent(action: Int, permissionResult: PermissionResult?, portal: String)
}
