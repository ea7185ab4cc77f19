/*
 * Opens the system settings page for a type's primary permission and, once the user comes back,
 * reports the recomputed state to the listener. request passes the host to dispatchToHost, which
 * calls RuntimePermissions.openSettings with a SettingsCallback. Both outcomes of that callback
 * recompute the state through PermissionUtils.checkState instead of trusting which method fired.
 */
package app.permission

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import log.Logger2
import permissions.SettingsReturnCallback
import androidx.fragment.app.FragmentActivity
import permissions.RuntimePermissions

/**
 * Same tag as PermissionRequester, so settings-return logs sit with the request logs.
 */
private const val SUB_TAG = "PermissionRequester"

object SettingsPermissionRequester {

    fun request(activity: Activity, permissionType: PermissionType, listener: PermissionResultListener?) {
        dispatchToHost(activity, permissionType, listener)
    }

    private fun createCallback(
        context: Context,
        permissionType: PermissionType,
        listener: PermissionResultListener?
    ): SettingsReturnCallback =
        SettingsCallback(context, permissionType, listener)

    /**
     * A Fragment host with a context uses its activity and context, and an Activity host must be a
     * FragmentActivity. A host that is neither opens nothing, and the listener is never called.
     */
    private fun dispatchToHost(
        host: Any,
        permissionType: PermissionType,
        listener: PermissionResultListener?
    ) {
        if (host is Fragment && host.context != null) {
            RuntimePermissions.openSettings(host.requireActivity(), permissionType.getPrimaryPermission(), createCallback(host.requireContext(), permissionType, listener))
        }

        if (host is Activity) {
            RuntimePermissions.openSettings(host as FragmentActivity, permissionType.getPrimaryPermission(), createCallback(host, permissionType, listener))
        }
    }

    /**
     * The listener gets whatever checkState returns now; for example, a partial gallery grant made
     * in settings gives GRANTED_PART.
     */
    private fun onSettingsReturn(
        context: Context,
        permissionType: PermissionType,
        listener: PermissionResultListener?
    ) {
        val state = PermissionUtils.checkState(permissionType, context)
        Logger2.debug(SUB_TAG, "go setting return $state")
        listener?.onResult(state)
    }

    private class SettingsCallback(
        private val context: Context,
        private val permissionType: PermissionType,
        private val listener: PermissionResultListener?
    ) : SettingsReturnCallback {
        /**
         * Both callbacks lead to the same recomputation.
         */
        override fun onGranted() {
            onSettingsReturn(context, permissionType, listener)
        }

        override fun onDenied() {
            super.onDenied()
            onSettingsReturn(context, permissionType, listener)
        }
    }
}
