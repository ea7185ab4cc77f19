/*
 * Extension on PackDetailViewModel that picks the action for opening a pack. Online packs go
 * straight to downloadRalmeLor. Offline packs need either readyState or a package-permission
 * check, and without it an OOPS state is emitted on toastEvents. Read-only packs then show a
 * restricted toast, load a preview or download, and other packs go to checkPack.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.DebugToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.sticker2.SimulateDialog

suspend fun PackDetailViewModel.showDialogCoroutine(
    isOnline: Boolean,
    activity: FragmentActivity,
    fromUser: Boolean
) {
    if (isOnline) {
        // 在线下载
        downloadRalmeLor(activity, fromUser)

    } else {
        val isReady = readyState.value
        // The || short-circuits, so the package-manager check runs on the IO dispatcher only when
        // readyState is false.
        val hasPermission = isReady || withContext(Dispatchers.IO) {
            checkPackagePermissionTask(activity.packageManager)
        }
        // 无权限时发出 OOPS 状态
        if (!hasPermission) {
            toastEvents.emit(SimulateDialog.SimulateState.OOPS)
            return
        }
        if (isPackReadOnly) {
            if (isPackExcludedStatic()) {
                if (isReady) {
                    DebugToast.showLongToastById(AppContext.getAppContext(), R.string.pack_is_restricted)
                } else {
                    loadPackPreview(activity)
                }
            } else {
                downloadPack(activity, fromUser)
            }
        } else {
            checkPack(activity)
        }
    }
}
