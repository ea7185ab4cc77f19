/*
 * Checks whether the app has access to the WhatsApp sticker folder and, if it does, publishes that
 * folder's sticker URIs minus any reported ones. Each authorize call runs one pass in
 * viewModelScope and emits busy state on statusFlow. It decides access on the IO dispatcher and
 * emits the answer on grantFlow. It then reacts through toasts, analytics, the stored
 * pre_saf_wa_granted flag and the two callbacks before loading the list into listFlow.
 */
package app.sticker.list

import core.AppContext
import app.storage.PreferenceStore
import app.sticker2.LocalStickerHelper
import app.sticker2.WaFolderHelper
import app.sticker2.WhatsAppStickerFolder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.net.Uri
import android.util.Log
import app.priviza.PriviZaHelper
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.analytics2.Analytics

class AuthViewModel : ViewModel() {

    /**
     * The list starts empty and changes only when access is granted, so a denied pass leaves the
     * previous list in place.
     */
    val listFlow = MutableStateFlow<List<Uri>>(arrayListOf())
    /**
     * Neither shared flow has replay, so any value emitted while nothing collects is lost.
     */
    val grantFlow = MutableSharedFlow<Boolean>()
    val statusFlow = MutableSharedFlow<Boolean>()

    var onPermissionDenied: (() -> Unit)? = null
    var onPermissionRevoked: (() -> Unit)? = null

    /**
     * recursive reaches only the sticker name lookup, while userInitiated chooses both the access
     * check and the branch that handles the result.
     */
    fun authorize(recursive: Boolean = false, userInitiated: Boolean = false) {
        viewModelScope.launch {
            try {
                // statusFlow brackets the work: true here, false after the try even when it
                // throws, since the catch absorbs every Throwable except cancellation.
                statusFlow.emit(true)

                val granted = withContext(Dispatchers.IO) {

                    if (userInitiated) {
                        // 用户触发的授权：同步阻塞等待授权结果
                        WaFolderHelper.hasFolderAccess()
                    } else {
                        // 启动时自动检查：检查是否已有持久化权限
                        WhatsAppStickerFolder.getPersistedUris().isNotEmpty()
                    }
                }
                grantFlow.emit(granted)

                if (userInitiated) {
                    // 用户主动授权
                    if (granted) {
                        ToastUtils.showLongToast(
                            AppContext.getContext(),
                            "Authorization Success"
                        )

                        PriviZaHelper.enqueueWithDelay()
                        WaFolderHelper.markConnected("Mine")
                        WaFolderHelper.reportAuthUser()
                    } else {
                        onPermissionDenied?.invoke()
                    }
                    // The event name ends in Succ or Fail, for example
                    // StickerList_WA_Doc_Auth_Fail on denial.
                    Analytics.logEvent("StickerList_WA_Doc_Auth_${if (granted) "Succ" else "Fail"}")

                    // 更新持久化 SP
                    PreferenceStore.getInstance()
                        .put("pre_saf_wa_granted", granted)
                } else {
                    // 启动时自动检查：
                    // 只有之前确实授权过（PRE_SAF_WA_GRANTED=true），
                    // 现在才失效，才是真正的权限撤销 → 显示弹窗提示重新授权。
                    if (!granted && PreferenceStore.getInstance()
                            .getBoolean("pre_saf_wa_granted", false)
                    ) {
                        // Clearing the flag makes the revocation prompt one-shot. A stored true
                        // with no persisted URIs fires onPermissionRevoked once, and the next
                        // startup check then reads false and stays silent.
                        PreferenceStore.getInstance()
                            .put("pre_saf_wa_granted", false)

                        onPermissionRevoked?.invoke()
                    }
                }

                if (granted) {
                    // Reported stickers are dropped by matching the string form of each URI
                    // against the set of reported ids.
                    val data = withContext(Dispatchers.IO) {
                        val stickerUris =
                            WhatsAppStickerFolder.getStickerNames(recursive)
                        val reportedStickerIds =
                            LocalStickerHelper.getReportedStickerIds()
                        stickerUris
                            .filter {
                                !reportedStickerIds.contains(
                                    it.toString()
                                )
                            }
                    }
                    listFlow.emit(data)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("AuthViewModel", "authorize failed", e)
                // 失败时同样会在下方重置状态
            }

            statusFlow.emit(false)
        }
    }
}
