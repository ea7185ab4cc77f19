/*
 * Runs a runtime permission request for one PermissionType and reports the outcome to a
 * PermissionResultListener. When a pre-permission prompt is wanted, it first skips everything if
 * access is already held, then shows PrePermissionDialog only while its shown count is below the
 * remote-config limit. Confirming the dialog leads into the system request. The system request's
 * callback either reports the recomputed state or, on a repeated permanent denial, hands off to
 * SettingsPermissionRequester. The object holds two delegates set through setDelegates, and every
 * stage logs analytics through PermissionType.logEvent.
 */
package app.permission

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.permission.ui.PrePermissionDialog
import app.storage.PreferenceStore
import log.Logger2
import permissions.PermissionCallback
import androidx.fragment.app.FragmentActivity
import permissions.RuntimePermissions
import delegate.ImageLoader
import delegate.SkipAdDelegate

private const val SUB_TAG = "PermissionRequester"

object PermissionRequester {

    /**
     * Stores both delegates on this singleton; skipAdDelegate is called just before the settings
     * page is opened after a repeated permanent denial.
     */
    @JvmStatic
    fun setDelegates(imageDelegate: ImageLoader, skipAdDelegate: SkipAdDelegate) {
        this.imageDelegate = imageDelegate
        this.skipAdDelegate = skipAdDelegate
    }

    /**
     * Readable from anywhere, but only setDelegates can change it.
     */
    var imageDelegate: ImageLoader? = null
        private set

    @JvmStatic
    var skipAdDelegate: SkipAdDelegate? = null
        private set

    @JvmStatic
    fun request(
        activity: Activity?,
        fragmentManager: FragmentManager?,
        permissionType: PermissionType,
        portal: String?,
        hasPrePermission: Boolean,
        listener: PermissionResultListener?
    ) {
        // A null or empty portal is logged as "unknown", so every analytics event gets a non-empty
        // portal; for example, "" becomes "unknown".
        var portalName = portal
        if (portalName.isNullOrEmpty()) {
            portalName = "unknown"
        }
        val targetPortal: String = portalName

        // Without an activity nothing is requested and the listener is never called.
        if (activity == null) {
            Logger2.debug(SUB_TAG, "request activity is null")
            return
        }

        if (hasPrePermission) {
            // A partial grant also counts as already granted, so the result here can be
            // GRANTED_ALL or GRANTED_PART.
            if (permissionType.isGranted(activity) || permissionType.isGrantedPartial(activity)) {
                Logger2.debug(SUB_TAG, "PrePermission already granted all!")
                val result = PermissionUtils.checkState(permissionType, activity)
                listener?.onResult(result)
                return
            }

            Logger2.debug(SUB_TAG, "PrePermission start")
            // The dialog needs a fragment manager; if it is missing, the method returns without
            // calling the listener.
            if (fragmentManager == null) {
                Logger2.debug(SUB_TAG, "PrePermission fragmentManager null")
                return
            }

            // If remote config is missing or fails to parse, the dialog is skipped and the system
            // request runs with settings fallback off. A repeated permanent denial then reports
            // DENIED instead of opening settings.
            val resumeConfig = PermissionUtils.getResumeConfig(permissionType)
            if (resumeConfig == null) {
                Logger2.debug(SUB_TAG, "PrePermission rc null type = ${permissionType.name}")
                requestPermissions(activity, targetPortal, false, permissionType, listener)
                return
            }

            val displayCount = PrePermissionDialog.getDisplayCount(permissionType)
            // A missing display_times becomes 0, and a limit of 0 means the dialog is never shown.
            val maxCount = resumeConfig.display_times?.toInt() ?: 0
            Logger2.debug(SUB_TAG, "PrePermission displayTime = $displayCount rcTime = $maxCount")

            // With displayCount 1 and maxCount 3 the dialog shows; with displayCount 3 and
            // maxCount 3 it falls through to DENIED.
            if (displayCount < maxCount && maxCount > 0) {
                Logger2.debug(SUB_TAG, "PrePermission will show")
                permissionType.logEvent(0, null, targetPortal)

                val dialog = PrePermissionDialog.show(fragmentManager, permissionType)
                // Dismiss reports DENIED with event 2; confirm logs event 1 and starts the system
                // request with settings fallback allowed.
                dialog.setDismissCallback { onPreDenied(permissionType, targetPortal, listener) }
                dialog.setConfirmCallback { onPreGranted(permissionType, targetPortal, activity, listener) }
                return
            }

            // Once the display limit is used up, the system prompt is not tried at all.
            Logger2.debug(SUB_TAG, "PrePermission rc times over")
            dispatchDenied(listener)
            return
        }

        requestPermissions(activity, targetPortal, true, permissionType, listener)
    }

    @JvmStatic
    fun requestFromFragment(
        fragment: Fragment?,
        fragmentManager: FragmentManager?,
        permissionType: PermissionType,
        portal: String?,
        hasPrePermission: Boolean,
        listener: PermissionResultListener?
    ) {
        request(
            fragment?.activity,
            fragmentManager,
            permissionType,
            portal,
            hasPrePermission,
            listener
        )
    }

    /**
     * Reads the current state only and never prompts.
     */
    @JvmStatic
    fun checkPermission(context: Context?, type: PermissionType): PermissionResult =
        PermissionUtils.checkState(type, context)

    private fun onPreDenied(
        permissionType: PermissionType,
        portal: String,
        listener: PermissionResultListener?
    ) {
        Logger2.debug(SUB_TAG, "PrePermission denied")
        permissionType.logEvent(2, null, portal)
        listener?.onResult(PermissionResult(PermissionState.DENIED))
    }

    private fun onPreGranted(
        permissionType: PermissionType,
        portal: String,
        activity: Activity,
        listener: PermissionResultListener?
    ) {
        Logger2.debug(SUB_TAG, "PrePermission granted")
        permissionType.logEvent(1, null, portal)
        requestPermissions(activity, portal, true, permissionType, listener)
    }

    /**
     * prepare returns the configured builder together with the exact list of names added to it.
     * RequestCallback keeps that list so it can ignore callbacks for other lists.
     */
    private fun requestPermissions(
        activity: Activity,
        portal: String,
        allowSystemPromptFirst: Boolean,
        permissionType: PermissionType,
        listener: PermissionResultListener?
    ) {
        Logger2.debug(SUB_TAG, "Request start")

        // The activity must be a FragmentActivity. This cast is outside the try, so any other
        // Activity type throws to the caller.
        val xxPermissions = RuntimePermissions.with(activity as FragmentActivity)
        val prepared = permissionType.prepare(xxPermissions)
        val instance = prepared.first
        val requestList = prepared.second

        Logger2.debug(SUB_TAG, "Request permissListSize = ${requestList.size} first = ${requestList.firstOrNull()}")

        // Event 3 is logged before the request starts, even when the request then fails.
        permissionType.logEvent(3, null, portal)

        try {
            instance.prepare().request(
                RequestCallback(
                    requestList,
                    permissionType,
                    activity,
                    portal,
                    listener,
                    allowSystemPromptFirst
                )
            )
        } catch (e: Throwable) {
            // Any failure while starting the request is reported as DENIED.
            Logger2.error(SUB_TAG, e)
            listener?.onResult(PermissionResult(PermissionState.DENIED))
        }
    }

    private fun dispatchDenied(listener: PermissionResultListener?) {
        listener?.onResult(PermissionResult(PermissionState.DENIED))
    }

    /**
     * openSettings carries allowSystemPromptFirst; it only decides whether a repeated permanent
     * denial opens the settings page.
     */
    private class RequestCallback(
        private val requested: List<String>,
        private val permissionType: PermissionType,
        private val activity: Activity,
        private val portal: String,
        private val listener: PermissionResultListener?,
        private val openSettings: Boolean
    ) : PermissionCallback {

        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
            super.onDenied(permissions, doNotAskAgain)
            // The lists are compared with ordered equality, so a callback for a different or
            // reordered list is ignored.
            if (requested != permissions) {
                return
            }

            val result = PermissionUtils.checkState(permissionType, activity)
            // The key depends on the requested list. For GALLERY on Android 14 it is
            // "permission_is_do_not_ask:android.permission.READ_MEDIA_IMAGES,android.permission.READ_MEDIA_VISUAL_USER_SELECTED".
            val stateKey = "permission_is_do_not_ask:${requested.joinToString(",")}"
            val store = PreferenceStore.getInstance()

            // A permanent denial that was already recorded once leads to the settings page.
            if (doNotAskAgain && store.getBoolean(stateKey, false)) {
                // Here the listener's result comes from ResultCallback after settings returns,
                // which logs event 4 at that point.
                if (openSettings) {
                    PermissionRequester.skipAdDelegate?.skipNextAd()
                    SettingsPermissionRequester.request(
                        activity,
                        permissionType,
                        ResultCallback(permissionType, portal, listener)
                    )
                } else {
                    dispatchDenied(listener)
                }
            } else if (doNotAskAgain) {
                // The first permanent denial only sets the flag and reports the state; the next
                // permanent denial for the same list reaches the settings branch.
                store.put(stateKey, true)
                permissionType.logEvent(4, result, portal)
                listener?.onResult(result)
            } else {
                // An ordinary denial leaves the flag untouched.
                permissionType.logEvent(4, result, portal)
                listener?.onResult(result)
            }

            Logger2.debug(SUB_TAG, "Request denied doNotAskAgain = $doNotAskAgain")
        }

        /**
         * allGranted is not consulted. checkState decides, so a partial gallery grant is reported
         * as GRANTED_PART.
         */
        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
            if (requested != permissions) {
                return
            }

            Logger2.debug(SUB_TAG, "Request granted")
            val result = PermissionUtils.checkState(permissionType, activity)
            permissionType.logEvent(4, result, portal)
            listener?.onResult(result)
        }

        /**
         * Wraps the caller's listener so the result after returning from settings is logged as
         * event 4 before it is passed on.
         */
        private class ResultCallback(
            private val permissionType: PermissionType,
            private val portal: String,
            private val listener: PermissionResultListener?
        ) : PermissionResultListener {
            override fun onResult(permissionResult: PermissionResult) {
                permissionType.logEvent(4, permissionResult, portal)
                listener?.onResult(permissionResult)
            }
        }
    }
}
