/*
 * Uploads the device's FCM token, with the user pseudo id, the remote AB group and, on Facetoon, a
 * contentLang value, to the user token endpoint. An upload is skipped when its inputs match what
 * was saved after the last successful upload. scheduleUpload launches uploadTokenIfChanged on a
 * shared IO scope under one mutex; that method gathers current values, compares them with
 * preference-store keys according to the PushEvent, calls updateToken, and writes the keys back
 * only on success. runExclusive lets other requests take the same mutex on Facetoon.
 * refreshUserToken is a separate callback-based PUT that neither checks nor updates the saved
 * keys.
 */
package app.push3

import app.flavor.FlavorFlags
import app.sticker5.ServiceLocator
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.HttpCallback
import com.bratelio.sticker.http.Result
import core.AppContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import log.Logger2
import remoteconfig.AppConfig
import java.util.Collections

/**
 * 核心上报逻辑类
 */
object PushApi {
    private const val TAG = "PushApi"
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later scheduleUpload and
     * runExclusive calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    // 互斥锁，确保多个事件触发的上报不会并发
    private val mutex = Mutex()
    
    //<editor-fold desc="SP 缓存键">
    private const val KEY_LAST_FCM_TOKEN = "fcm_last_uploaded_token"
    /**
     * These keys hold the values from the last successful updateToken call and are what
     * uploadTokenIfChanged compares against; an empty string means nothing was saved yet.
     */
    private const val KEY_LAST_X_ABTEST = "fcm_last_uploaded_x_abtest"
    private const val KEY_LAST_UPID = "fcm_last_uploaded_user_pseudo_id"
    /**
     * Written both by uploadTokenIfChanged and by saveRcContentLangState, so uploads made
     * elsewhere also count toward RC change detection.
     */
    private const val KEY_LAST_RC_CONTENT_LANG_STATE = "fcm_last_uploaded_rc_content_lang_state"
    //</editor-fold>
    
    //<editor-fold desc="ContentLang 上报">

    /** 用于上报的 contentLang 及其来源 */
    private data class ContentLangInfo(
        val contentLang: Long,
        val source: String,
        val rcState: String
    )

    /**
     * 读取当前 contentLang 快照，填充 contentLang 和 contentLangSource 到请求体。
     * 非 Facetoon 时不填充并返回 null，否则返回 rcState。
     */
    @JvmStatic
    fun fillContentLang(body: MutableMap<String, Any>): String? {
        /**
         * Outside Facetoon the body is left untouched and null is returned; otherwise both
         * contentLang and contentLangSource are added.
         */
        val info = readContentLangInfo() ?: return null
        body["contentLang"] = info.contentLang
        body["contentLangSource"] = info.source
        return info.rcState
    }

    /**
     * Fills contentLangSource into the request body using a pre-fetched snapshot
     * and returns the rcState.
     */
    @JvmStatic
    fun fillContentLangFromSnapshot(
        body: MutableMap<String, Any>,
        snapshot: AppConfig.Snapshot
    ): String? {
        // Unlike fillContentLang, only contentLangSource is written here; the snapshot's
        // contentLang value is not put into the body.
        if (!FlavorFlags.isFacetoon()) return null

        // Snapshot obtained, convert to ContentLangInfo
        val info = if (snapshot.isRc) {
            // Example: Snapshot(5, true) gives source "RC" and returns "RC:5"; any non-RC snapshot
            // returns "NON_RC" whatever its value.
            ContentLangInfo(snapshot.contentLang, "RC", "RC:${snapshot.contentLang}")
        } else {
            ContentLangInfo(snapshot.contentLang, "NON_RC", "NON_RC")
        }
        Logger2.i(TAG, "contentLang=${info.contentLang}, source=${info.source}")
        
        body["contentLangSource"] = info.source
        return info.rcState
    }

    /** Reads the current contentLang snapshot and converts it to ContentLangInfo. */
    private fun readContentLangInfo(): ContentLangInfo? {
        if (!FlavorFlags.isFacetoon()) return null

        // Falls back to contentLang 1L (non-RC) when the snapshot can't be read
        val atomicConfig = try {
            ServiceLocator.getService(AppConfig::class.java).readSnapshot()
        } catch (e: Exception) {
            Logger2.e(TAG, "Failed to read RC contentLang snapshot", e)
            AppConfig.Snapshot(1L, false)
        }

        // rcState carries the value only for RC, e.g. contentLang 3 becomes "RC:3"; non-RC values
        // all map to "NON_RC", so a change between non-RC values never looks like a change in
        // state.
        return if (atomicConfig.isRc) {
            ContentLangInfo(atomicConfig.contentLang, "RC", "RC:${atomicConfig.contentLang}")
        } else {
            ContentLangInfo(atomicConfig.contentLang, "NON_RC", "NON_RC")
        }.also { info ->
            Logger2.i(TAG, "contentLang=${info.contentLang}, source=${info.source}")
        }
    }
    //</editor-fold>

    //<editor-fold desc="token 更新">

    private fun isTokenSyncEnabled(): Boolean {
            // Only these flavors upload; scheduleUpload returns immediately for any other flavor.
            return FlavorFlags.isStylePersonal()
            || FlavorFlags.isFacetoon()
            || FlavorFlags.isStickerStudioText()
            || FlavorFlags.isStyleSticker()
            || FlavorFlags.isDetectiveDog()
    }

    /**
     * 直接上报 token 到服务端。
     */
    @JvmStatic
    fun refreshUserToken(token: String?) {
        // A null token returns silently without a request.
        if (token == null) return
        // 检查用户是否已初始化（用户标识存在）
        if (!app.storage.PreferenceStore.getInstance().getBoolean("key_user_existed", false)) {
            Logger2.i(TAG, "user not exist , task stop .")
            return
        }

        val headers: MutableMap<String, Any> = LinkedHashMap()

        // client_ver goes in a header only when package injection is off; updateToken uses the
        // same rule.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            headers["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVer
        }

        val builder = okhttp3.FormBody.Builder()
            .add("token", token)

        if (FlavorFlags.isDetectiveDog()) {
            builder.add("pkg", AppContext.get().packageName)
        }

        // Sent as a form PUT with userId substituted into the path; it shares the endpoint path
        // with updateToken but runs outside the mutex.
        HttpApiHelper.putBody(
            "/r/u/users/{userId}/token",
            headers,
            builder.build(),
            Collections.singletonMap("userId", UserCenter.getInstance().userId),
            10000L,
            object : HttpCallback {
                // Results are only logged; no saved key is updated, so a later ON_NEW_TOKEN upload
                // still compares with the previous saved token.
                override fun onFailure(result: Result?) {
                    Logger2.i(TAG, "new token failed " + result?.code)
                }

                override fun onSuccess(result: Result?) {
                    Logger2.i(TAG, "new token success")
                }
            },
        )
    }
    //</editor-fold>

    /**
     * 获取 user_pseudo_id：优先读取缓存，否则取 Firebase Analytics 的 appInstanceId。
     */
    private suspend fun fetchAppInstanceId(): String {
        val sp = app.storage.PreferenceStore.getInstance()
        val cached = sp.getString("user_pseudo_id", "")
        // A cached user_pseudo_id wins over Firebase; a null or failing appInstanceId yields "",
        // which updateToken leaves out of the body.
        if (!cached.isNullOrEmpty()) return cached
        return try {
            Firebase.analytics.appInstanceId.await() ?: ""
        } catch (e: Exception) {
            Logger2.e(TAG, "Failed to get appInstanceId", e)
            ""
        }
    }

    /**
     * 用户请求完成后的回调。
     */
    fun interface Callback {
        fun run()
    }

    /**
     * 用户请求：执行完成后调用 callback。
     */
    fun interface UserRequest {
        fun execute(callback: Callback)
    }

    /**
     * Facetoon 下在后台协程中持有互斥锁执行用户请求并等待其回调，避免与 token 上报并发；
     * 其他 flavor 直接执行请求。
     */
    @JvmStatic
    fun runExclusive(request: UserRequest) {
        // Other flavors run the request on the caller's thread with a no-op callback and take no
        // lock.
        if (!FlavorFlags.isFacetoon()) {
            request.execute { }
            return
        }

        scope.launch {
            mutex.withLock {
                val completed = CompletableDeferred<Unit>()
                try {
                    // The lock is held until the request calls the callback, so the request must
                    // call it; calling it more than once is harmless because complete only
                    // succeeds the first time.
                    request.execute { completed.complete(Unit) }
                    completed.await()
                } catch (e: Exception) {
                    Logger2.e(TAG, "Token-aware user request failed with exception", e)
                    // If execute throws, withLock still releases the mutex when the block ends.
                    completed.complete(Unit)
                }
            }
        }
    }

    /** 成功上报后保存 contentLang 的 rcState 到 SP（用于 RC_CONTENT_LANG_CHANGED 变化检测） */
    @JvmStatic
    fun saveRcContentLangState(rcState: String?, isFcmSuccess: Boolean) {
        if (!FlavorFlags.isFacetoon()) return
        // Saved only for a successful upload with a non-null state, matching what fillContentLang
        // or fillContentLangFromSnapshot returned.
        if (rcState != null && isFcmSuccess) {
            app.storage.PreferenceStore.getInstance().putString(KEY_LAST_RC_CONTENT_LANG_STATE, rcState)
        }
    }

    /**
     * 实际调用 updateToken 上报接口。
     *
     */
    private suspend fun updateToken(
        userId: String,
        token: String,
        upid: String,
        xAbtest: String,
        reason: PushEvent,
        contentLang: ContentLangInfo?
    ): Boolean {
        val headers: MutableMap<String, Any> = LinkedHashMap()

        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            headers["client_ver"] = ServiceLocator.getService(AppConfig::class.java).clientVer
        }

        // timing carries reason.code so the server can see which event caused the upload; empty
        // upid and x_abtest are omitted.
        val body = LinkedHashMap<String, Any?>().apply {
            put("id", userId)
            put("token", token)
            put("timing", reason.code)
            if (upid.isNotEmpty()) put("user_pseudo_id", upid)
            if (xAbtest.isNotEmpty()) put("x_abtest", xAbtest)

            if (contentLang != null) {
                put("contentLang", contentLang.contentLang)
                put("contentLangSource", contentLang.source)
            }

            if (FlavorFlags.isDetectiveDog()) {
                put("pkg", AppContext.get().packageName)
            }
        }

        val uriParams: Map<String, String> =
            Collections.singletonMap("userId", userId)

        val result: Result = HttpApiHelper.postSuspend(
            "/r/u/users/{userId}/token",
            headers,
            body,
            uriParams
        )
        // Any code other than CODE_SUCCESS counts as failure, which makes the caller skip saving
        // state.
        return result.code == Result.CODE_SUCCESS
    }

    /**
     * 触发一次上报请求
     */
    @JvmStatic
    fun scheduleUpload(timing: PushEvent) {
        if (!isTokenSyncEnabled()) return
        scope.launch {
            // Holding the mutex across compare, upload and save stops two events from reading the
            // same old keys and uploading the same change twice.
            mutex.withLock {
                try {
                    uploadTokenIfChanged(timing)
                } catch (e: Exception) {
                    Logger2.e(TAG, "[${timing.label}] Upload failed with exception", e)
                }
            }
        }
    }

    /**
     * 检查是否需要上报，如果需要则执行并缓存。
     *
     * 步骤：
     * 1. RC_CONTENT_LANG_CHANGED 事件先检查 RC contentLang 是否有变化
     * 2. 获取最新 FCM Token
     * 3. 检查用户是否已初始化（用户标识存在）
     * 4. 如果是 token 更新事件，检查 token 是否有变化
     * 5. 非 token 更新事件（AB Test/upid/APP_INIT），检查相关配置是否有变化
     * 6. 调用接口上报
     * 7. 上报成功后更新本地缓存
     */
    private suspend fun uploadTokenIfChanged(reason: PushEvent) {
        val reasonLabel = reason.label
        // 仅关注实质内容变化
        var contentLangInfo: ContentLangInfo? = null
        // This event is checked before fetching the token, so an unchanged RC state costs no
        // Firebase call.
        if (reason == PushEvent.RC_CONTENT_LANG_CHANGED) {
            val sp = app.storage.PreferenceStore.getInstance()
            if (!sp.getBoolean("key_user_existed", false)) {
                Logger2.i(TAG, "[$reasonLabel] user not exist, task stop.")
                return
            }
            contentLangInfo = readContentLangInfo()
            // Only a Facetoon RC source passes; a null result (other flavor) or NON_RC ends the
            // task.
            if (contentLangInfo == null || contentLangInfo.source != "RC") {
                Logger2.i(TAG, "[$reasonLabel] contentLang source is not RC, skip upload")
                return
            }
            val lastRcState = sp.getString(KEY_LAST_RC_CONTENT_LANG_STATE, "")
            // Example: saved "RC:3" and current "RC:3" skip; current "RC:4" goes on, and no later
            // check applies to this event.
            if (contentLangInfo.rcState == lastRcState) {
                Logger2.i(TAG, "[$reasonLabel] RC contentLang unchanged, skip upload")
                return
            }
        }

        Logger2.i(TAG, "[$reasonLabel] Step 1: Getting FCM token...")
        val fcmToken = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            Logger2.e(TAG, "[$reasonLabel] Failed to get FCM token", e)
            return
        }
        // A blank token is never uploaded or saved.
        if (fcmToken.isBlank()) {
            Logger2.i(TAG, "[$reasonLabel] FCM token is empty, skip upload")
            return
        }
        Logger2.i(TAG, "[$reasonLabel] FCM token obtained: ${fcmToken.take(20)}...")

        // 检查用户是否已初始化
        val sp = app.storage.PreferenceStore.getInstance()
        // Checked again for every event, since only RC_CONTENT_LANG_CHANGED checked it earlier.
        if (!sp.getBoolean("key_user_existed", false)) {
            Logger2.i(TAG, "[$reasonLabel] user not exist, task stop.")
            return
        }

        // 其他事件也读取当前 contentLang 信息
        if (contentLangInfo == null) {
            // Stays null outside Facetoon, so no contentLang fields are sent and the APP_INIT
            // check ignores contentLang.
            contentLangInfo = readContentLangInfo()
        }

        // 读取当前值与上次上报的状态
        val lastUploadedToken = sp.getString(KEY_LAST_FCM_TOKEN, "")
        val xAbtest = UserCenter.getInstance().getRemoteUserGroupId() ?: ""
        val lastXAbtest = sp.getString(KEY_LAST_X_ABTEST, "")
        // Reads the cached id first, so upid stays the same once cached.
        val upid = fetchAppInstanceId()
        val lastUpid = sp.getString(KEY_LAST_UPID, "")
        val lastUploadedRcState = sp.getString(KEY_LAST_RC_CONTENT_LANG_STATE, "")
        Logger2.i(TAG, "[$reasonLabel] Step 2: xAbtest=$xAbtest, upid=$upid")

        // 如果是 token 更新事件，检查 token 是否有变化
        if (reason == PushEvent.ON_NEW_TOKEN && fcmToken == lastUploadedToken) {
            Logger2.i(TAG, "[$reasonLabel] Token unchanged, skip upload")
            return
        }

        // xAbtest/upid 变化检测
        if (reason == PushEvent.ABTEST && xAbtest == lastXAbtest) {
            Logger2.i(TAG, "[$reasonLabel] x_abtest unchanged, skip upload")
            return
        }
        if (reason == PushEvent.UPID && upid == lastUpid) {
            Logger2.i(TAG, "[$reasonLabel] user_pseudo_id unchanged, skip upload")
            return
        }

        // APP_INIT uploads if any of the four values differs; e.g. the same token with a new upid
        // still uploads.
        if (reason == PushEvent.APP_INIT
            && fcmToken == lastUploadedToken
            && xAbtest == lastXAbtest
            && upid == lastUpid
            && (contentLangInfo == null || contentLangInfo.rcState == lastUploadedRcState)
        ) {
            Logger2.i(TAG, "[$reasonLabel] Token info unchanged, skip upload")
            return
        }

        // 调用接口上报
        Logger2.i(TAG, "[$reasonLabel] Calling updateToken API...")
        // userId comes from UserCenter here, while the user-exists check read only the preference
        // flag.
        val userId: String = UserCenter.getInstance().userId

        val result = updateToken(userId, fcmToken, upid, xAbtest, reason, contentLangInfo)
        if (!result) {
            Logger2.w(TAG, "[$reasonLabel] updateToken API failed")
            return
        }

        Logger2.i(TAG, "[$reasonLabel] updateToken API success!")

        // 上报成功后保存到本地缓存
        sp.putString(KEY_LAST_FCM_TOKEN, fcmToken)
        sp.putString(KEY_LAST_X_ABTEST, xAbtest)
        sp.putString(KEY_LAST_UPID, upid)
        // The RC state is overwritten only when contentLangInfo exists, so other flavors keep
        // whatever was stored.
        contentLangInfo?.let { sp.putString(KEY_LAST_RC_CONTENT_LANG_STATE, it.rcState) }

        Logger2.i(TAG, "[$reasonLabel] Upload state saved to local cache, upload complete!")
    }
}
