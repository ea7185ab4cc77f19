package app.permission

/** Receives the outcome of a PermissionRequester request. */
fun interface PermissionResultListener {
    fun onResult(permissionResult: PermissionResult)
}
