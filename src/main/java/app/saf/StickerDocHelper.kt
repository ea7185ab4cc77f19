/*
 * Starts a folder-access request through SafHelper from a fragment or an activity, then routes the
 * activity result back. Starting the request records its source in pendingSource, reports and
 * toasts the start, and on success posts a hint screen one second later. If the request throws, it
 * clears pendingSource and shows a warning dialog. Results for request code 2333 post a
 * "grant_uri" event, go to WhatsAppStickerFolder and invoke the callback.
 * onActivityResultForSource does this only when the source matches the pending one. Because
 * pendingSource lives in a singleton, one request is tracked at a time, and a newer request
 * overwrites the older one.
 */
package app.saf

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import app.extensions.runIfAdded
import app.sticker.cloud.GlobalSettingsHelper
import app.sticker.list.CollectionUtil
import app.sticker2.WaFolderHelper
import app.sticker2.WhatsAppStickerFolder
import com.bratelio.sticker.moudle.stickers.wa.SAFHintActivity
import com.bratelio.sticker.utils.SafHelper
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger2

object StickerDocHelper {
    /**
     * Source of the request in flight: set before the request, and cleared on failure or when a
     * result for code 2333 is handled.
     */
    private var pendingSource: String? = null

    private fun Fragment.startAuth(overAndroidQ: Boolean, source: String, callback: (() -> Unit)?): Boolean {
        Logger2.debug(
            "DalveRoDocHelper",
            "startAuth: overAndroidQ=$overAndroidQ, added=$isAdded, resumed=$isResumed, lifecycle=${lifecycle.currentState}"
        )
        // Read once so the null check smart-casts and the same activity is used later in the
        // delayed hint.
        val fragmentActivity = activity
        if (fragmentActivity == null) {
            Logger2.debug("DalveRoDocHelper", "startAuth: skip, activity=null")
            return false
        }
        return fragmentActivity.launchAuth(
            overAndroidQ,
            source,
            callback,
            onStarted = {
                lifecycleScope.launch {
                    delay(1000L)
                    if (!isAdded) {
                        Logger2.debug("DalveRoDocHelper", "startAuth: skip addWindowHint, fragment not added")
                        return@launch
                    }
                    fragmentActivity.addWindowHint()
                }
            },
            onFailed = { showCrashWarning() }
        )
    }

    // Opens the document picker; the pending source is matched again in onActivityResultForSource.
    private fun FragmentActivity.launchAuth(
        overAndroidQ: Boolean,
        source: String,
        callback: (() -> Unit)?,
        onStarted: () -> Unit,
        onFailed: () -> Unit
    ): Boolean {
        // These three steps run before the try, so they happen even when the request then throws.
        WaFolderHelper.reportAuthStart(source)
        ToastUtils.showLongToast(AppContext.getContext(), "Select the document")
        callback?.invoke()
        try {
            // Set before the request so that it is in place when the result returns; the catch
            // block resets it.
            pendingSource = source
            // enableStickerLocal is called only when overAndroidQ is false.
            if (!overAndroidQ) {
                GlobalSettingsHelper.enableStickerLocal()
            }
            SafHelper.requestMediaFolderAccess(this)
            onStarted()
            return true
        } catch (e: Throwable) {
            pendingSource = null
            Logger2.error("DalveRoDocHelper", "startAuth failed: ", e)
            onFailed()
            return false
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (() -> Unit)?) {
        Logger2.debug("DalveRoDocHelper", "onActivityResult")
        // Handles code 2333 with no source check and clears pendingSource, so a later
        // onActivityResultForSource call for the same result would be ignored.
        if (requestCode == 2333) {
            pendingSource = null
            EventBus.getInstance().post(MsgEvent(900, "grant_uri"))
            WhatsAppStickerFolder.handleActivityResult(resultCode, data)
            callback?.invoke()
        }
    }

    fun onActivityResultForSource(
        source: String,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: (() -> Unit)?
    ) {
        Logger2.debug("DalveRoDocHelper", "onActivityResult: source=$source, pending=$pendingSource")
        if (requestCode == 2333) {
            // Example: the pending source is "list" and the result arrives for "detail", so it is
            // ignored and "list" stays pending.
            if (pendingSource == null || pendingSource != source) {
                Logger2.debug("DalveRoDocHelper", "onActivityResult: ignore source=$source")
                return
            }
            // Cleared before handling, so a second delivery for the same source is ignored.
            pendingSource = null
            EventBus.getInstance().post(MsgEvent(900, "grant_uri"))
            WhatsAppStickerFolder.handleActivityResult(resultCode, data)
            callback?.invoke()
        }
    }

    private fun Activity.addWindowHint() {
        Logger2.debug("DalveRoDocHelper", "addWindowHint")
        // The "window_hint" event is posted before SAFHintActivity starts.
        EventBus.getInstance().post(MsgEvent(900, "window_hint"))
        startActivity(Intent(this, SAFHintActivity::class.java))
    }

    private fun Fragment.showCrashWarning() {
        Logger2.debug("DalveRoDocHelper", "safCrashWarning")
        Analytics.logEvent("StickerList_WA_SafCrash_Dlg_Warning_Show")
        runIfAdded {
            CollectionUtil().show(childFragmentManager, "saf_crash_warning")
        }
    }

    private fun FragmentActivity.showCrashWarning() {
        Logger2.debug("DalveRoDocHelper", "safCrashWarning")
        Analytics.logEvent("StickerList_WA_SafCrash_Dlg_Warning_Show")
        // Unlike the fragment variant, this shows the dialog directly on supportFragmentManager
        // with no added check.
        CollectionUtil().show(supportFragmentManager, "saf_crash_warning")
    }

    fun tryStartAuth(fragment: Fragment, overAndroidQ: Boolean, portal: String, callback: (() -> Unit)?): Boolean {
        // Returns false without launching anything when the fragment has no activity.
        return fragment.startAuth(overAndroidQ, source = portal, callback = callback)
    }

    fun tryStartAuth(
        activity: FragmentActivity,
        overAndroidQ: Boolean,
        portal: String,
        callback: (() -> Unit)?
    ): Boolean {
        Logger2.debug(
            "DalveRoDocHelper",
            "startAuth: overAndroidQ=$overAndroidQ, activity=${activity.javaClass.simpleName}"
        )
        return activity.launchAuth(
            overAndroidQ,
            portal,
            callback,
            onStarted = {
                activity.lifecycleScope.launch {
                    delay(1000L)
                    activity.addWindowHint()
                }
            },
            onFailed = { activity.showCrashWarning() }
        )
    }
}
