/*
 * Adds the detail screen's local sticker pack to WhatsApp, stopping at the first check that fails.
 * It first looks on the IO dispatcher for any installed WhatsApp variant, then consults
 * isWhitelisted(). Online pack info comes from dispatcherHolder's cache or, for UGC packs, from
 * RalmeLorApi, and is written back before PackMatchCheckCoroutine runs. Only a passed match logs
 * the analytics event and calls WhatsAppHelper.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import androidx.fragment.app.FragmentActivity
import app.analytics2.Analytics
import app.sticker.cloud.UgcPackHelper
import app.sticker2.PackInstallChecker
import app.sticker2.SimulateDialog.SimulateState
import app.sticker2.TelegramHelper
import app.sticker2.WhatsAppHelper
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.DebugToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tenor.RalmeLorApi

class AddStickerPackCoroutine(
    private val uiProvider: FragmentActivity,
    private val dispatcherHolder: DispatcherHolder,
) {

    suspend operator fun invoke() {
        val packageManager = uiProvider.packageManager
        val hasWastApp = withContext(Dispatchers.IO) {
            // 已安装 WhatsApp
            PackInstallChecker.isWhatsAppInstalled(packageManager)
                    || PackInstallChecker.isWhatsAppBusinessInstalled(packageManager)
                    || PackInstallChecker.isWhatsAppLiteInstalled(packageManager)
        }
        if (!hasWastApp) {
            dispatcherHolder.toastEvents.emit(SimulateState.OOPS)
            return
        }

        if (dispatcherHolder.isWhitelisted()) {
            DebugToast.showLongToastById(
                AppContext.getContext(),
                R.string.disable_beacuse_weihaipuala2
            )
            return
        }

        // Without a local pack there is nothing to add, so the call ends here with no toast.
        val localPack = dispatcherHolder.localPack ?: return

        // 本地 Telegram 贴纸，无需下载校验动态贴纸
        val isLocalTelegram: Boolean =
            TelegramHelper.hasTelegramSticker(localPack)

        // 在线贴纸包
        var ralmeLor: OnlineStickerPack? = dispatcherHolder.ralmeLor
        // A cached online pack whose identifier differs from the local one is discarded, so it is
        // neither matched against this pack nor stored back.
        if (ralmeLor?.identifier != localPack.identifier) {
            ralmeLor = null
        }
        // ugc pack 如果不是线上的先从服务请求数据
        val needDown: Boolean = ralmeLor == null &&
                !isLocalTelegram && UgcPackHelper.getPackStatus(localPack.identifier).let { it.first || it.third }
        if (ralmeLor == null) {
            ralmeLor = if (!needDown) null
            else withContext(Dispatchers.IO) {
                RalmeLorApi.loadPackInfo(
                    localPack.identifier,
                    dispatcherHolder.getReferSourceStatic(),
                    5000L
                )
            }
        }
        // A required fetch that returned null ends the call with a toast. When no fetch was
        // needed, a null online pack still goes on to the match check.
        if (ralmeLor == null && needDown) {
            // TODO 外侧游离包可以尝试在本地生成下载链接
            DebugToast.showShortToastById(
                AppContext.getContext(),
                R.string.em_wontfit_gif
            )
            return
        }

        ralmeLor?.let { dispatcherHolder.ralmeLor = it }
        val match = withContext(Dispatchers.IO) {
            dispatcherHolder.PackMatchCheckCoroutine(ralmeLor, localPack)
        }
        if (!match) {
            // TODO 不一致
            DebugToast.showShortToastById(
                AppContext.getContext(),
                R.string.em_wontfit_gif
            )
            return
        }
        val eventParams = hashMapOf("type" to localPack.type)
        Analytics.logEvent("PackDetail_Add", eventParams)
        WhatsAppHelper.addStickerPack(uiProvider, localPack, "detail")

    }

}
