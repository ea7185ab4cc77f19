/*
 * Wraps a PermissionState and exposes it only as three checks, one each for DENIED, GRANTED_ALL
 * and GRANTED_PART.
 */
package app.permission

data class PermissionResult(private val permissionState: PermissionState) {

    val isDenied: Boolean
        get() = permissionState === PermissionState.DENIED

    val isGrantedAll: Boolean
        get() = permissionState === PermissionState.GRANTED_ALL

    val isGrantedPart: Boolean
        get() = permissionState === PermissionState.GRANTED_PART
}
