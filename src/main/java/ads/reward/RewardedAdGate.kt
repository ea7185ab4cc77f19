/*
 * Gates two user actions behind consent and a rewarded ad. tryRunRewarded does one of three
 * things: it lets the caller go ahead by returning false, it shows a consent notice followed by
 * the consent form, or, for a user who refused, it loads and renders a rewarded ad and runs the
 * action after a reward event. All mutable state is touched on the main thread through one
 * Handler. A requestToken counter turns stale callbacks into no-ops, and the consent key captured
 * at load must still match at payout. start must be called to register listeners, and onDestroy
 * undoes them and drops pending work.
 */
package ads.reward

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ToastUtils
import ads.manager.AdManager
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import ads2.AdLoadException
import ads.listener.AdListener2
import ads.model.AdInfo
import ads.model.AdType
import ads.model.AdWrapper
import java.util.function.BooleanSupplier

/**
 * 激励广告门控：拒绝同意的用户需看完激励广告才执行操作，尚未表态的用户先弹同意说明。
 */
class RewardedAdGate(
    private val activity: FragmentActivity,
    private val owner: LifecycleOwner,
    private val portal: GateSource,
    private val eligible: BooleanSupplier,
    private val updateUi: Runnable
) : DefaultLifecycleObserver {

    /**
     * Each key is used both to look up the action's AdInfo in AdConfig2 and as the render key;
     * isRewardKey in the companion compares against the same two literals, so they must change
     * together.
     */
    enum class RewardAction(private val key: String) {
        DOWNLOAD("udr1"),
        ADD_WA("awr1");

        val key2: String get() = key
    }

    /**
     * Ad callbacks, timeouts and preference changes are all posted here; onDestroy clears every
     * queued message with a single call.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val consentManager by lazy { CmpHelper(activity) }

    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    /**
     * A change to any preference whose key has the IABTCF_ prefix posts a status refresh to the
     * main handler instead of running it inside the preference callback.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null && key.startsWith("IABTCF_")) handler.post { updateStatusUi() }
    }

    /** 当前的 consent key；变化时在 updateStatusUi 中对账。 */
    private var shownConsentKey: String? = CmpHelper.getConsentKeyString()
    /**
     * Set while the consent notice or form is open; while it is set, cancelAdFlow keeps
     * pendingLoad and onResume skips its reset.
     */
    private var awaitingConsent = false
    /**
     * Holds at most one deferred action; runPendingAction runs and clears it only while the owner
     * is resumed, so an action queued while paused waits for onResume.
     */
    private var pendingAction: Runnable? = null

    /**
     * Non-null only from a successful onAdLoaded until the flow ends; ad callbacks compare by
     * identity against it to ignore other ads.
     */
    private var currentAd: AdWrapper? = null
    private var adListener: AdListener2? = null
    private var timeoutRunnable: Runnable? = null
    private var progressDialog: ProgressDialog? = null
    private var consentDialog: ConsentNoticeDialogFragment? = null
    private var destroyed = false

    /** 打开过其他详情页时做标记，回到本页时重新请求同意状态 */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        // When one of the listed detail activities resumes (matched by simple class name,
        // excluding this gate's own activity), the next onResume here resets refused and requests
        // consent again.
        override fun onActivityResumed(other: Activity) {
            if (other !== activity && listOf(
                    "PackDetail2Activity",
                    "PackDetailReceivePushActivity",
                    "StickerDetailStyle1Activity",
                    "StickerPreviewStyle1Activity"
                ).contains(other.javaClass.simpleName)
            ) {
                targetVisible = true
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}
    }

    // ===== 准入 =====

    /**
     * 是否允许执行对应操作。
     * @param rewardedAction 用户看完广告后的操作
     * @param consentedAction 取得同意后的操作；未传则与 [rewardedAction] 相同。
     * @return true 表示本次点击已被激励流程/同意弹窗消费，调用方不要再执行操作
     */
    @JvmOverloads
    fun tryRunRewarded(
        action: RewardAction,
        rewardedAction: Runnable,
        consentedAction: Runnable = rewardedAction
    ): Boolean {
        // rewardingLocal is set on this thread only while rewardedAction runs, so a nested call
        // from inside the action falls through and the caller performs it.
        if (isRewardingNow()) return false // 奖励回调内执行的操作直接放行
        if (destroyed) return true // 销毁后吞掉点击

        // Refreshing first makes refused and shownConsentKey match the current consent string
        // before any decision is taken.
        updateStatusUi()
        if (!isConsentGranted()) return false

        // Ineligible users, pro users and users who need no consent all proceed normally.
        if (!eligible.getAsBoolean() || UserCenter.getInstance().isProUser()
            || !CmpHelper.isConsentRequired()
        ) {
            return false
        }

        // A flow already in progress, or an owner that is not resumed, swallows the click; the
        // state-saved check applies only to the non-refused path because only that path commits a
        // fragment.
        if (pendingLoad || !isResumable()) return true
        if (!refused && activity.supportFragmentManager.isStateSaved) return true

        // Blocks repeated taps; it is cleared by cancelAdFlow, by the consent result, by a consent
        // failure or by a cancel of the notice.
        pendingLoad = true
        // 已拒绝同意：需看激励广告
        if (refused) {
            loadRewardedAd(action, rewardedAction)
            return true
        }

        awaitingConsent = true
        val dialog = ConsentNoticeDialogFragment.newInstance(owner, portal.portalName, action.name.lowercase(),
            onReady = {
                consentDialog = null
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.state_loading), true, false)
                consentManager.requestConsent { granted ->
                    dismissProgress()
                    if (destroyed) return@requestConsent
                    if (granted && isResumable()) {
                        consentManager.showConsentFormWithResult(portal) { result ->
                            if (!destroyed && awaitingConsent) {
                                awaitingConsent = false
                                pendingLoad = false
                                // REFUSED switches later taps to the rewarded-ad path; every other
                                // result leaves refused false.
                                refused = result == CmpHelper.ConsentResult.REFUSED
                                if (result == CmpHelper.ConsentResult.FAILED) {
                                    ToastUtils.showShortToastById(activity, R.string.toast_consent_failed)
                                }
                                updateStatusUi()
                                if (result == CmpHelper.ConsentResult.AGREED || result == CmpHelper.ConsentResult.NOT_REQUIRED) {
                                    // Deferred and posted so the action runs after updateStatusUi
                                    // and only while the owner is resumed; at run time it is
                                    // skipped if consent is granted and still required.
                                    pendingAction = Runnable {
                                        // 同意后仍需看广告时不直接执行
                                        if (isConsentGranted() && CmpHelper.isConsentRequired()) {
                                            return@Runnable
                                        }
                                        consentedAction.run()
                                    }
                                    handler.post { runPendingAction() }
                                }
                            }
                        }
                    } else {
                        // Consent info was not granted or the owner left the resumed state, so the
                        // flow ends with a failure toast.
                        awaitingConsent = false
                        pendingLoad = false
                        ToastUtils.showShortToastById(activity, R.string.toast_consent_failed)
                    }
                }
            },
            onCancelled = { consentDialog = null; pendingLoad = false; awaitingConsent = false })
        dialog.show(activity.supportFragmentManager, "cmp_notice")
        consentDialog = dialog
        return true
    }

    /**
     * Expects pendingLoad already set by tryRunRewarded. It validates the AdInfo, registers a
     * listener bound to a fresh token, shows progress, arms a load watchdog, then uses a cached ad
     * or starts a load.
     */
    private fun loadRewardedAd(action: RewardAction, rewardedAction: Runnable) {
        // When ads are not allowed the flow ends quietly, with no toast, and lets the status
        // refresh update the UI.
        if (!canLoadAds()) {
            pendingLoad = false
            updateStatusUi()
            return
        }
        val adInfo = AdConfig2.getAdInfo(action.key2)
        if (adInfo == null || !adInfo.isValid) {
            abortWithError()
            return
        }

        // Needs at least one enabled entry of type REWARD; otherwise the flow ends with a failure
        // toast.
        if (adInfo.adInfos.none { it.isEnable && it.type == AdType.REWARD }) {
            abortWithError()
            return
        }

        // cancelAdFlow increments requestToken, so any callback or watchdog holding an older token
        // does nothing.
        val token = ++requestToken
        val consentKeyAtLoad = shownConsentKey
        // Scoped to this load: set by event code 1 and read at event code 6, so a code 6 without
        // an earlier code 1 pays nothing.
        var rewardPending = false

        val listener = object : AdListener2 {
            override fun isEnabled(): Boolean = true

            override fun onAdShown(ad: AdWrapper) {
                handler.post {
                    if (!destroyed && requestToken == token && ad === currentAd) {
                        cancelTimeout()
                    }
                }
            }

            // Posted, so a cached ad passed in directly from loadRewardedAd is handled only after
            // the watchdog has been stored and loadRewardedAd has returned.
            override fun onAdLoaded(info: AdInfo, ad: AdWrapper, fromCache: Boolean) {
                handler.post {
                    if (destroyed || requestToken != token || currentAd != null) return@post
                    // The ad is dropped if the owner is no longer resumed, the consent key changed
                    // since the load began, or ads or eligibility were lost.
                    if (!isResumable() || consentKeyAtLoad != CmpHelper.getConsentKeyString()
                        || !canLoadAds() || !eligible.getAsBoolean()
                    ) {
                        cancelAdFlow()
                        updateStatusUi()
                        return@post
                    }
                    if (ad.ad == null || ad.adInfo.type != AdType.REWARD) {
                        abortWithError()
                        return@post
                    }
                    cancelTimeout()
                    dismissProgress()
                    currentAd = ad
                    AdManager.getInstance().registerLoadListener(ad.adInfo, this)
                    AdManager.getInstance().discardAd(ad)
                    // 展示超时兜底
                    val renderWatchdog = Runnable {
                        if (requestToken == token) {
                            abortWithError()
                        }
                    }
                    handler.postDelayed(renderWatchdog, 10_000L)
                    timeoutRunnable = renderWatchdog
                    try {
                        AdRenderer.render(activity, ad, action.key2)
                    } catch (_: Exception) {
                        abortWithError()
                    }
                }
            }

            override fun onAdLoadFailed(info: AdInfo, preload: Boolean, error: AdLoadException) {
                // Once an ad is current, load failures are ignored; only a still-pending load
                // aborts.
                handler.post { if (requestToken == token && currentAd == null) abortWithError() }
            }

            override fun onAdEvent(ad: AdWrapper, eventCode: Int, extraParams: Map<*, *>) {
                handler.post {
                    if (destroyed || requestToken != token || currentAd !== ad) return@post
                    // Only events for the current ad under the current token reach here: code 1
                    // marks a reward, code 2 aborts, and code 6 ends the flow and pays out if a
                    // reward was marked and the key is unchanged.
                    when (eventCode) {
                        1 -> rewardPending = true
                        2 -> abortWithError()
                        6 -> {
                            // 奖励只在 consent key 未变化时兑现
                            val eligibleAtReward = rewardPending &&
                                consentKeyAtLoad == CmpHelper.getConsentKeyString()
                            // The flow is cleared before payout so pendingLoad and currentAd are
                            // reset and the action itself can open a new gate flow.
                            cancelAdFlow()
                            if (eligibleAtReward) {
                                pendingAction = Runnable {
                                    // The key is checked again because runPendingAction may wait
                                    // until onResume. rewardingLocal lets the nested
                                    // tryRunRewarded pass, and finally clears it even if the
                                    // action throws.
                                    if (consentKeyAtLoad == CmpHelper.getConsentKeyString() && isConsentGranted()) {
                                        rewardingLocal.set(true)
                                        try {
                                            rewardedAction.run()
                                        } finally {
                                            rewardingLocal.remove()
                                        }
                                    }
                                }
                                runPendingAction()
                            } else {
                                ToastUtils.showShortToastById(activity, R.string.toast_ad_load_failed)
                            }
                        }
                    }
                }
            }
        }

        adListener = listener
        AdManager.getInstance().registerLoadListener(adInfo, listener)
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.state_loading), true, false)

        // 加载超时 = 各广告 loadCount 之和，限定在 20s～120s
        val loadBudgetMs = adInfo.adInfos.sumOf { it.maxLoadingTime.coerceAtLeast(0L) }
            .coerceIn(20_000L, 120_000L)
        val watchdog = Runnable {
            if (requestToken == token && currentAd == null) abortWithError()
        }
        handler.postDelayed(watchdog, loadBudgetMs)
        timeoutRunnable = watchdog

        // 有缓存直接用，没缓存就加载
        val cached = AdManager.getInstance().loadAdFromCache(adInfo, true)
        // A cached ad goes through the same onAdLoaded path, with fromCache passed as false.
        if (cached != null) {
            listener.onAdLoaded(adInfo, cached, false)
            return
        }
        AdManager.getInstance().loadAdWithCallback(adInfo, listener)
    }

    // ===== 提示状态 =====

    fun resolveVisibility(originalVisibility: Int, canShowAd: Boolean): Int {
        // The caller's value stands unless ads can be shown; otherwise the result is VISIBLE when
        // refused and INVISIBLE when not, so GONE with ads showable and refused becomes VISIBLE.
        if (!canShowAds(canShowAd)) return originalVisibility
        if (refused) return View.VISIBLE
        return View.INVISIBLE
    }

    /**
     * Does nothing when emptyView is null. With a card, the card's visibility is overridden and
     * its original is kept in the R.id.nav tag; without a card, a badge drawable is overlaid on
     * emptyView and tracked in the R.id.nyh tag.
     */
    fun applyVisibility(emptyView: View?, cardView: View?, canShowAd: Boolean) {
        emptyView?.also {
            if (cardView != null) {
                if (canShowAds(canShowAd)) {
                    val savedOrig = cardView.getTag(R.id.nav) as? Int
                    // The original is saved only on the first gated call, so later calls keep the
                    // true original and not an already-overridden value.
                    val cardOrig = savedOrig ?: cardView.visibility.also { orig -> cardView.setTag(R.id.nav, orig) }
                    cardView.visibility = resolveVisibility(cardOrig, canShowAd)
                    return
                }
                // Once gating ends, the saved original is restored and the tag cleared, so a later
                // gated call saves afresh.
                val cardOrig = cardView.getTag(R.id.nav) as? Int
                if (cardOrig != null) {
                    cardView.visibility = cardOrig
                    cardView.setTag(R.id.nav, null)
                }
                return
            }
            // The previous badge is always removed first, so repeated calls never stack overlays.
            val oldTarget = it.getTag(R.id.nyh) as? Drawable
            if (oldTarget != null) {
                it.overlay.remove(oldTarget)
            }
            it.setTag(R.id.nyh, null)
            val show = canShowAds(canShowAd) && refused
            if (show) {
                val d = ContextCompat.getDrawable(activity, R.drawable.shape_app_bg)?.mutate() ?: return
                it.setTag(R.id.nyh, d)
                // Placed after layout as a 22×13 dp box at the top-right: at density 3 and width
                // 300 px the bounds are 234,0 to 300,39. The tag identity check skips a post
                // replaced by a later call.
                it.post {
                    if (destroyed || it.getTag(R.id.nyh) !== d) return@post
                    val w = (22 * activity.resources.displayMetrics.density).toInt()
                    val h = (13 * activity.resources.displayMetrics.density).toInt()
                    val l = (it.width - w).coerceAtLeast(0)
                    d.setBounds(l, 0, it.width, h)
                    it.overlay.add(d)
                }
                return
            }
        }
    }

    // ===== 同意状态变化 & 预加载 =====

    override fun onResume(owner: LifecycleOwner) {
        // 打开过其他详情页后回来：重置拒绝状态并重新请求同意
        if (targetVisible && !awaitingConsent && currentAd == null && pendingAction == null) {
            // Resets only when no consent flow, ad or deferred action is active; clearing
            // lastConsentKey lets the preload run again for the same key.
            targetVisible = false
            refused = false
            lastConsentKey = null
            consentManager.requestConsent { updateStatusUi() }
        }
        updateStatusUi()
        // Picks up actions that were deferred while the owner was not resumed.
        runPendingAction()
    }

    /**
     * Repeats the gate checks from tryRunRewarded plus the caller's flag.
     */
    private fun canShowAds(canShowAd: Boolean): Boolean =
        isConsentGranted() && canShowAd && eligible.getAsBoolean()
            && !UserCenter.getInstance().isProUser()
            && CmpHelper.isConsentRequired()

    /**
     * The key for which preloads last ran; null forces the next updateStatusUi to preload again.
     */
    private var lastConsentKey: String? = null
    private var requestToken = 0

    fun updateStatusUi() {
        if (destroyed) return
        CmpHelper.updateStatusLabel()
        // Without consent granted, refused is cleared and only the UI callback runs.
        if (!isConsentGranted()) {
            refused = false
            updateUi.run(); return
        }
        val tcString = CmpHelper.getConsentKeyString()
        // A new key cancels a load not yet shown; an ad already current keeps its flow, because
        // its reward re-checks the key itself.
        if (tcString != shownConsentKey) {
            shownConsentKey = tcString
            lastConsentKey = null
            // 旧 key 下尚未展示的加载作废
            if (adListener != null && currentAd == null) cancelAdFlow()
            AdManager.getInstance().onConfigChanged()
        }
        // refused survives only while canRequestAds2 holds.
        if (!CmpHelper.canRequestAds2()) refused = false
        updateUi.run()
        // 每个 consent key 只预加载一次
        if (eligible.getAsBoolean() && canLoadAds() && lastConsentKey != shownConsentKey) {
            // Preloads each action's AdInfo once per key, re-checking canLoadAds before each one.
            lastConsentKey = shownConsentKey
            for (action in RewardAction.values()) {
                val adInfo = AdConfig2.getAdInfo(action.key2) ?: continue
                if (adInfo.isValid && canLoadAds()) AdManager.getInstance().preloadIfNoCache(adInfo)
            }
        }
    }

    /**
     * destroyed is set first so in-flight callbacks see it; then everything start registered is
     * unregistered, the dialog is dismissed, the ad flow is cancelled and queued messages are
     * dropped.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        destroyed = true
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        consentDialog?.dismissAllowingStateLoss()
        consentDialog = null
        consentManager.destroy()
        cancelAdFlow()
        pendingAction = null
        handler.removeCallbacksAndMessages(null)
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Nothing observes lifecycle, preferences or other activities until this runs; it refreshes
     * consent only when isConsentGranted already holds.
     */
    fun start() {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        owner.lifecycle.addObserver(this)
        if (isConsentGranted()) consentManager.requestConsent { updateStatusUi() }
        updateStatusUi()
    }

    // ===== 辅助：请求追踪 =====

    private var pendingLoad = false
    /**
     * Set from the consent form result; true routes taps to the rewarded-ad path and makes
     * resolveVisibility return VISIBLE.
     */
    private var refused = false

    private var targetVisible = false

    // ===== 辅助：取消旧流程 =====

    private fun cancelAdFlow() {
        // Bumping the token first turns every callback and watchdog of the old flow into a no-op.
        requestToken++
        cancelTimeout()
        adListener?.let { AdManager.getInstance().unregisterLoadListener(it) }
        adListener = null
        currentAd = null
        dismissProgress()
        if (!awaitingConsent) pendingLoad = false // 同意弹窗期间保留 pendingLoad
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    // ===== 辅助：恢复待执行操作 =====

    private fun runPendingAction() {
        // Leaves the action queued while not resumed; it is cleared before running, so an action
        // that queues another is not lost.
        if (!isResumable()) return
        val action = pendingAction ?: return
        pendingAction = null
        action.run()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Shows the failure toast only if not destroyed, after cancelAdFlow has cleared the progress
     * dialog and listener.
     */
    private fun abortWithError() {
        cancelAdFlow()
        if (!destroyed) ToastUtils.showShortToastById(activity, R.string.toast_ad_load_failed)
    }

    // ===== 辅助：生命周期检查 =====

    private fun isResumable(): Boolean =
        !activity.isFinishing && !activity.isDestroyed
            && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    // ===== 工具 =====

    companion object {
        // Thread-local, so isRewardingNow is true only for code running inside rewardedAction on
        // that same thread.
        private val rewardingLocal = ThreadLocal<Boolean>()

        @JvmStatic
        fun isRewardingNow(): Boolean = rewardingLocal.get() == true

        @JvmStatic
        fun isRewardKey(key: String?): Boolean = key == "udr1" || key == "awr1"

        @JvmStatic
        fun isConsentGranted(): Boolean =
            CmpHelper.getCmpConfig().isMax && CmpHelper.isHotOpen()

        // Requires isConsentGranted, a non-pro user and canRequestAds2.
        @JvmStatic
        fun canLoadAds(): Boolean = isConsentGranted() && !UserCenter.getInstance().isProUser()
            && CmpHelper.canRequestAds2()
    }
}
