/*
 * Runs a three-reel slot machine over a sticker pack's images, where each spin wins nothing, one
 * sticker, or the whole pack. Wins are recorded per pack in RewardRecordStore, and the dialog also
 * shows a banner ad and an optional rewarded ad. showStickerPack fills stickerUrls and stickerIds,
 * inserts a "777" head item, then shows the dialog. onViewCreated wires the buttons and starts an
 * idle spin. The action button calls applySlotResult, which picks the outcome and sets the reel
 * targets; when the reels stop, setResultState updates the UI and sends the won stickers to
 * resultListener through buildResetPack.
 */
package app.quadatix

import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads.tracker.AdShowTracker
import ads.util.AdHelper
import ads2.AdLoadException
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import app.base.BaseDialogFragment
import app.binding.LoadingStateBinding
import app.config2.RemoteConfigLoader
import core.AppContext
import app.dialog2.ProgressDialog2
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.launchInViewLifecycle
import app.reward.RewardRecordStore
import app.reward.RewardTracker
import android.transition.TransitionManager
import com.google.android.material.R
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.LocaleUtils
import com.bratelio.sticker.utils.ToastUtils
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger2
import superman.SuperManConfig

/**
 * 状态展示广告
 */
class QuadaTixDialog : BaseDialogFragment() {

    /**
     * Receives the pack cut down to the stickers won so far, plus whether that covers every
     * sticker of the original pack; notifyResult calls it after each win and on Download.
     */
    private var resultListener: ((OnlineStickerPack, Boolean) -> Unit)? = null

    /**
     * Invoked only from the "See More" branch of the action button, just before the dialog
     * dismisses.
     */
    private var closeListener: (() -> Unit)? = null

    fun setResultListener(listener: ((OnlineStickerPack, Boolean) -> Unit)?) {
        resultListener = listener
    }

    fun setCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    /**
     * 是否是HD包
     */
    private var isHdPack = false

    /**
     * Read by refreshProgress to pick the label shown once the pack is complete, and by
     * setResultState to decide whether trackHdPackWon fires on a pack win.
     */
    fun setHdPack(hdPack: Boolean) {
        isHdPack = hdPack
    }

    fun isHdPack(): Boolean {
        return isHdPack
    }

    // 包id
    private var packIdentifier: String? = null

    // 表情包列表
    private val stickerUrls = mutableListOf<String>()

    // 表情列表（不带头奖）
    private var stickerIds = mutableListOf<String>()

    // 头奖item index
    private var headIndex = 0

    // 无奖励
    private val missResultState = 1

    // 二等奖 表情
    private val stickerResultState = 2

    // 一等奖 完整的包
    private val packResultState = 3

    // 包数据
    private var packData: OnlineStickerPack? = null

    /**
     * Evaluated once on first use; showAd uses it to choose between two ad layouts.
     */
    private val rewardEnabled by lazy {
        LocaleUtils.isJapanLocale()
    }

    /**
     * 去掉没拿到的奖励 得到最终的包
     */
    private fun buildResetPack(): OnlineStickerPack {
        // Starts from a fresh pack and copies fields from packData, then keeps only the stickers
        // whose ids are recorded as won.
        val resetPack = OnlineStickerPack()
        // 拷贝属性
        packData?.let { serverPack ->
            resetPack.identifier = serverPack.identifier
            // This shares the server pack's list for now; the filter below builds a new list and
            // reassigns stickers, so packData's own list is left as is.
            resetPack.stickers = serverPack.stickers
            resetPack.downloadUrl = serverPack.downloadUrl
            resetPack.anim = serverPack.anim
            resetPack.allowSearch = serverPack.allowSearch
            resetPack.authorInfo = serverPack.authorInfo
            resetPack.contentLang = serverPack.contentLang
            resetPack.isHD = serverPack.isHD
            resetPack.isValid = serverPack.isValid
            resetPack.isWhitelisted = serverPack.isWhitelisted
            resetPack.name = serverPack.name
            resetPack.tags = serverPack.tags
            resetPack.trayImageFile = serverPack.trayImageFile

            resetPack.name = serverPack.name
            resetPack.authorInfo = serverPack.authorInfo
            resetPack.shareLink = serverPack.shareLink
        }

        Logger2.debug(TAG, "resetPackData original size  = ${packData?.stickers?.size ?: 0}")

        // 根据 id 找出所有有资格领取的奖品
        val identifier = resetPack.identifier
        // Keeps only stickers whose id appears in the ids recorded for this identifier. Example: 5
        // stickers with 2 recorded ids leave a 2-sticker pack, and notifyResult then reports
        // isBulk false.
        val idList = RewardRecordStore.getIds(identifier)
        val copyPackSize = ArrayList(resetPack.stickers).filter { sticker ->
            val id = sticker.id
            if (idList.contains(id)) {
                // 表示有资格获取这个表情
                return@filter true
            }
            return@filter false
        }
        resetPack.stickers = copyPackSize

        Logger2.debug(TAG, "resetPackData original size  = ${packData?.stickers?.size ?: 0}")
        Logger2.debug(TAG, "resetPackData copy size  = ${resetPack.stickers?.size ?: 0}")
        return resetPack
    }

    private fun setupSlotMachine() {
        val slotMachine = binding.includedBinding.slotMachine
        // The idle spin uses a fixed 800 running time; the stop listener below swaps in
        // randomRunningTime values, and the last value set is what later spins use.
        slotMachine.runningTime = 800
        slotMachine.setItems(slotMachine.context, stickerUrls)


        // The idle targets are three independent random indices, so they may repeat or land on the
        // "777" item; this spin records nothing.
        if (stickerUrls.isNotEmpty()) {
            val randomList = with(Random.Default) {
                List(3) { nextInt(stickerUrls.size) }
            }
            slotMachine.setTargets(randomList[0], randomList[1], randomList[2])
        }

        // Applies only until applySlotResult installs its own stop listener.
        slotMachine.setOnSlotStopListener { slotIndex ->
            slotMachine.runningTime = randomRunningTime()
        }

        // Posted so the spin starts on a later pass of the view's message queue, after the items
        // and targets above are in place.
        slotMachine.post {
            slotMachine.startSpin()
        }

        refreshProgress()
    }

    // 二等奖保底计数
    private var spinCount = 0

    // 头奖保底计数
    private var bingoCounter = 0

    /**
     * Passing packResultState (from the rewarded ad) forces a pack win, and passing
     * stickerResultState forces a sticker win; null lets the random roll decide.
     */
    private fun applySlotResult(forceResultState: Int? = null) {

        binding.tipsParent.visibility = View.INVISIBLE
        binding.progressLayout.visibility = View.VISIBLE


        binding.includedBinding.tipAnimation.play()

        val size = stickerUrls.size
        Logger2.debug(TAG, "slot sticker size = $size")


        val bingoPercent = RemoteConfigLoader.getInstance().pdPackPrizePercent
        Logger2.debug(TAG, "slot bingoPercent = $bingoPercent")

        val doubleStickerPercent = RemoteConfigLoader.getInstance().stickerPrizePercent
        Logger2.debug(TAG, "slot doubleStickerPercent = $doubleStickerPercent")

        // A uniform roll in [0, 1). It wins the pack when it is at or below bingoPercent, and a
        // sticker when it is above that but at or below bingoPercent + doubleStickerPercent.
        val realRandomPercent = Random.nextDouble()
        Logger2.debug(TAG, "slot realRandomPercent = $realRandomPercent")

        // Both pity counters count up before the checks, so the current spin counts. Each counter
        // is reset only by its own tier's win.
        bingoCounter++
        spinCount++

        var finalTargetIds: IntArray
        // A tier is also guaranteed once counter × percent reaches 1.0, or once the next spin
        // would pass 1.0. Example: bingoPercent 0.4 on the second spin gives 0.8 and 3 × 0.4 >
        // 1.0, so the pack is won. With 0.25, the fourth spin gives exactly 1.0.
        var resultState = missResultState

        // 进行了 packCount 次后必中
        if (forceResultState == packResultState || realRandomPercent <= bingoPercent || bingoCounter * bingoPercent >= 1.0 || (bingoCounter + 1) * bingoPercent > 1.0) {

            bingoCounter = 0

            val item = headIndex

            // A pack win records every sticker id at once, along with one spin for the pack.
            packIdentifier?.let {
                RewardRecordStore.addStickerIds(it, stickerIds)
                RewardRecordStore.recordSpin(it)
            }

            resultState = packResultState
            Logger2.debug(TAG, "slot 头奖 index = $item")
            // All three reels stop on headIndex, the inserted "777" item.
            finalTargetIds = intArrayOf(item, item, item)
            RewardTracker.trackSlotResult("pack")
        } // 进行了 stickerCount 次后必中
        else if (forceResultState == stickerResultState || realRandomPercent <= (bingoPercent + doubleStickerPercent) || spinCount * doubleStickerPercent >= 1.0 || (spinCount + 1) * doubleStickerPercent > 1.0) {

            spinCount = 0

            // 基础表情范围
            val stickerPool = (stickerUrls.indices).filter { item ->
                if (item == headIndex) {
                    return@filter false
                }
                // Maps a stickerUrls index to a stickerIds index, because "777" at headIndex
                // shifts later entries by one. Example: 4 stickers give headIndex 2 and urls
                // [s0,s1,777,s2,s3], so url index 3 maps to stickerIds[2].
                val stickerItemRealItem = if (item > headIndex) {
                    item - 1
                } else {
                    item
                }
                val ids = RewardRecordStore.getIds(packIdentifier ?: "")
                if (ids.contains(stickerIds[stickerItemRealItem])) {
                    //  已经获取过的
                    return@filter false
                } else {
                    // 之前未获取过的
                    return@filter true
                }
            }

            // If every sticker is already recorded the pool is empty, and index falls back to 0,
            // which records stickerIds[0] again.
            val index = (stickerPool.randomOrNull() ?: 0)
            val trulyEffectiveItemIndex = if (index > headIndex) index - 1 else index

            packIdentifier?.let {
                RewardRecordStore.addStickerId(it, stickerIds[trulyEffectiveItemIndex])
                RewardRecordStore.recordSpin(it)
            }

            resultState = stickerResultState
            Logger2.debug(TAG, "slot 二等奖 index = $index")

            // The third reel gets any other index, possibly the "777" item. The shuffle puts the
            // matching pair on random reels, e.g. [5,5,2] may become [2,5,5].
            val totalSize = stickerUrls.indices
            val candidates2 = totalSize.filter { it != index }
            val index2 = candidates2.random(Random.Default)
            Logger2.debug(TAG, "slot 二等奖 其他index = $index2")
            finalTargetIds = listOf(index, index, index2).shuffled().toIntArray()
            RewardTracker.trackSlotResult("sticker")
        } else {
            Logger2.debug(TAG, "slot 未中奖 ")
            // Targets three fixed distinct indices. For a 3-sticker pack headIndex is 1, so the
            // middle reel shows the "777" item.
            finalTargetIds = intArrayOf(0, 1, 2)
            packIdentifier?.let {
                RewardRecordStore.recordSpin(it)
            }
            RewardTracker.trackSlotResult("notGet")
        }

        binding.includedBinding.slotMachine.setTargets(
            finalTargetIds[0],
            finalTargetIds[1],
            finalTargetIds[2]
        )
        // Replaces the idle listener from setupSlotMachine, so the outcome chosen above is
        // reported only after the reels stop.
        binding.includedBinding.slotMachine.setOnSlotStopListener {
            setResultState(resultState)
            updateRewardButton()
        }
        binding.includedBinding.slotMachine.startSpin()
    }

    /**
     * Progress is scaled by 100 so the animator moves smoothly between whole counts. Example: 6
     * real stickers with 4 recorded gives max 600, animates to 400, and shows "4/6".
     */
    private fun refreshProgress() {
        val identifier = packIdentifier ?: return

        val packCount = RewardRecordStore.getCount(identifier)

        val realPackCount = stickerUrls.size - 1

        binding.progressBar.max = realPackCount * 100

        val tag = binding.progressBar.tag
        // The previous animator is kept in the bar's tag so a new refresh can cancel it before
        // starting from the current progress.
        if (tag is ObjectAnimator) {
            tag.cancel()
        }

        val valueTag = ObjectAnimator.ofInt(binding.progressBar, "progress", binding.progressBar.progress, packCount * 100)

        binding.progressBar.tag = valueTag
        valueTag.start()

        binding.progressText.text = "${packCount}/${realPackCount}"
        // Only an exact match switches the button's tag, and the action button's click handler
        // dispatches on that tag.
        if (packCount == realPackCount) {
            if (isHdPack) {
                binding.actionButton.text = getString(2131887586)
                binding.actionButton.tag = "See More"
            } else {
                binding.actionButton.text = getString(2131886178)
                binding.actionButton.tag = "Download"
            }
        }
        Logger2.debug(TAG, "realPackCount = $realPackCount packProgress = $packCount")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Assigns the lateinit binding that onViewCreated and every later method read.
        binding = LoadingStateBinding.inflate(inflater, container, false)
        return binding.root
    }

    private var dismissCallback: (() -> Unit)? = null

    /**
     * Use this instead of show(). Packs with fewer than 3 stickers return without showing, and the
     * lists are appended to, not cleared.
     */
    fun showStickerPack(
        fragmentManager: FragmentManager,
        onlineStickerPack: OnlineStickerPack,
    ) {
        val stickers = onlineStickerPack.stickers
        if (stickers.size < 3) {
            return
        }

        this.packData = onlineStickerPack

        RewardTracker.trackShow()

        stickers.forEach { sticker ->
            val stickerUrl = sticker.original
            stickerUrls.add(stickerUrl)

            val stickerId = sticker.id
            stickerIds.add(stickerId)
        }

        // 头奖item index  在包中占位 占一个位置 用于后面限制其他地方取到
        headIndex = stickerUrls.size / 2

        Logger2.debug(TAG, "slot 头奖item = $headIndex")

        // Example: 5 stickers give headIndex 2, so "777" becomes stickerUrls[2], and stickerUrls
        // has 6 entries while stickerIds keeps 5.
        stickerUrls.add(headIndex, "777")// 7.7.7 位置不能乱动 和 前面 headIndex 有关系

        packIdentifier = onlineStickerPack.identifier

        show(fragmentManager, "StatusDialog")
    }


    /**
     * Hides the reward entry when the remote count is -1 or the pack is complete. It shows the
     * entry only once getRealCount reaches pdRewardCount; below that it leaves visibility
     * unchanged.
     */
    private fun updateRewardButton() {
        val identifier = packIdentifier ?: return
        val rcSlotCount = RemoteConfigLoader.getInstance().pdRewardCount
        if (rcSlotCount == -1 || isRewardComplete()) {
            Logger2.debug(TAG, "reward 已经获取整包")
            TransitionManager.beginDelayedTransition(binding.root)
            binding.reward.visibility = View.GONE
            return
        }
        val realCount = RewardRecordStore.getRealCount(identifier)
        if (realCount < rcSlotCount) {
            Logger2.debug(TAG, "reward realCount($realCount) < rcSlotCount(${rcSlotCount})")
            return
        }
        TransitionManager.beginDelayedTransition(binding.root)
        binding.reward.visibility = View.VISIBLE
        binding.reward.setOnClickListener {
            // Unregistering first keeps a single registration of the same lazy listener across
            // repeated clicks; the outcome arrives through RewardAdListener.
            AdManager.getInstance().unregisterLoadListener(adListenerLazy)
            AdManager.getInstance().registerLoadListener(rewardAdInfo, adListenerLazy)
            ProgressDialog2.builder(context).setMessageId(2131099815).show()
            RewardTracker.trackRewardClick()
        }
    }

    /**
     * The pack is complete when the recorded count reaches the number of real stickers, which is
     * stickerUrls minus the "777" item.
     */
    private fun isRewardComplete() =
        packIdentifier?.let { RewardRecordStore.getCount(it) >= stickerUrls.size - 1 } ?: false

    private var adWrapper: AdWrapper? = null

    /**
     * adId comes from the arguments built by newInstance. The dialog is not cancelable, so it
     * closes only through the close button, "See More", or code.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        if (arguments != null) {
            this.adId = arguments.getString("adId") ?: ""
        }
        isCancelable = false

        Logger2.debug(TAG, "AD ID : " + adId)
    }

    private lateinit var binding: LoadingStateBinding

    private var adId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Preloads the rewarded ad unless rewards are off or the pack is already complete.
        requestReward()

        binding.closeButton.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // 说明弹窗入口
        binding.containerLayout.setOnClickListener View@{

            // Skips the click if the help dialog is already displayed, so repeated taps don't
            // stack copies.
            if (isDisplayed(it)) {
                return@View
            }

            RewardTracker.trackHelpClick()

            val helpDialogFragment = HelpDialogFragment()
            helpDialogFragment.showNow(childFragmentManager, "")
        }

        // Keeps both buttons disabled while the win animation plays, so a new spin or reward can't
        // start mid-celebration.
        binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                binding.actionButton.isEnabled = false
                binding.reward.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                binding.actionButton.isEnabled = true
                binding.reward.isEnabled = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        // Clicks are ignored while the animation or reels run. Otherwise the tag set by
        // refreshProgress selects "See More" or "Download", and any other tag starts a spin.
        binding.actionButton.setOnClickListener {
            if (binding.animationView.isRunning || binding.includedBinding.slotMachine.isSpinning) {
                return@setOnClickListener
            }
            val tag = it.tag
            if (tag == "See More") {
                RewardTracker.trackSeeMoreClick()
                closeListener?.invoke()
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            if (tag == "Download") {
                ToastUtils.showShortToast(requireContext(), "Downloading...")
                // 直接下载当前的包  需要去除没拿到的 sticker
                notifyResult()
                RewardTracker.trackActionClick()
                return@setOnClickListener
            }
            // Both buttons stay disabled until setResultState re-enables them after the reels
            // stop.
            binding.actionButton.isEnabled = false
            binding.reward.isEnabled = false
            applySlotResult()

            RewardTracker.trackActionClick()
        }

        // Starts the idle spin and the progress display, then sets the reward entry's initial
        // visibility.
        setupSlotMachine()

        updateRewardButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reward listener holds a reference to this dialog, so it is unregistered with the
        // view.
        AdManager.getInstance().unregisterLoadListener(adListenerLazy)
        // Cancels a reveal animation that may still be moving the bottom sheet.
        try {
            // 检查是否存在正在进行的动画
            if (binding.adContainer.tag is Animator) {
                (binding.adContainer.tag as Animator).cancel()
            }
        } catch (e: Throwable) {
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger2.debug(TAG, "onDismiss")
        dismissCallback?.invoke()
    }

    /**
     * The banner listener is registered only while the dialog is started and only when an adId was
     * supplied.
     */
    override fun onStart() {
        super.onStart()
        if (!TextUtils.isEmpty(adId)) {
            AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo(adId), adCallback)
        }

    }

    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregisterLoadListener(adCallback)
        // The loaded banner wrapper is destroyed on stop, and a later onStart loads a new one.
        AdHelper.destroyAd(adWrapper)
        adWrapper = null
    }

    private fun showAd(adWrapper: AdWrapper) {
        // Runs on the main thread in the view lifecycle, so the binding is only touched while the
        // view exists.
        launchInViewLifecycle(Dispatchers.Main) {
            if (TextUtils.isEmpty(adId)) {
                return@launchInViewLifecycle
            }
            Logger2.debug(TAG, "showAd")
            // True when the container has no child yet, i.e. this is the first ad in this view.
            // That first ad slides in with a reveal animation, while replacements are reported as
            // shown right away.
            val hasCache = binding.adContainer.childCount == 0
            val layout = if (rewardEnabled) {
                2131558490
            } else {
                2131558480
            }
            val adView = LayoutInflater.from(context).inflate(layout, null)
            if (binding.adContainer.tag is Animator) {
                (binding.adContainer.tag as Animator).cancel()
            }
            binding.adContainer.removeAllViews()
            AdRenderer.renderInto(context, binding.adContainer, adView, adWrapper, adId)
            if (hasCache) {
                // Pushes the bottom sheet down by half the screen height plus 130dp so the reveal
                // animation can bring it up.
                val radius = DisplayUtils.getScreenHeight(AppContext.getContext()) / 2f + 130f.dpToPx()
                dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.run {
                    translationY = radius
                }
                binding.adContainer.post {
                    startRevealAnimation(adWrapper)
                }
            } else {
                AdShowTracker.trackShown(adWrapper)
            }
            binding.loadingFrame.visibility = View.VISIBLE
        }
    }

    private fun startRevealAnimation(adWrapper: AdWrapper) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Moves translationY from the container height to 0 over 600 ms. Example: a 300px
        // container at progress 0.5 gives 150px.
        val radius = binding.adContainer.height
        val sheetView = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
        animator.addUpdateListener {
            val progress = it.animatedValue as Float
            sheetView?.translationY = radius - progress * radius
        }
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                // Kept in the container's tag so showAd and onDestroyView can cancel it; the end
                // callback clears the tag and reports the ad as shown.
                binding.adContainer.setTag(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                binding.adContainer.tag = null
                sheetView?.translationY = 0f
                AdShowTracker.trackShown(adWrapper)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.duration = 600
        animator.start()
    }

    /**
     * Lazy so the same instance is passed to every register and unregister call.
     */
    private val adListenerLazy by lazy {
        RewardAdListener(this)
    }

    /**
     * Callbacks are matched to the rewarded ad by comparing markLoaded() with rewardAdInfo's, and
     * callbacks for any other ad are ignored.
     */
    class RewardAdListener(private val dialog: QuadaTixDialog) : AdListener2 {
        override fun onAdLoaded(adInfo: AdInfo?, adWrapper: AdWrapper?, isCache: Boolean) {
            super.onAdLoaded(adInfo, adWrapper, isCache)
            if (TextUtils.equals(adInfo?.markLoaded(), dialog.rewardAdInfo.markLoaded())) {
                Logger2.debug(TAG, "reward onAdLoadSucc")
                if (adWrapper != null) {
                    AdRenderer.render(dialog.activity, adWrapper, dialog.rewardAdInfo.markLoaded())
                }
            }
        }

        override fun onAdEvent(adWrapper: AdWrapper?, eventType: Int, extras: Map<Any?, Any?>?) {
            super.onAdEvent(adWrapper, eventType, extras)
            if (TextUtils.equals(adWrapper?.adId, dialog.rewardAdInfo.markLoaded())) {
                Logger2.debug(TAG, "reward eventType = $eventType")
                // Only event types 1, 2 and 6 are handled. Type 6 closes the progress dialog and
                // forces a pack win.
                if (eventType == 1) {
                    ToastUtils.showShortToastById(dialog.context, 2131887530)
                } else if (eventType == 2) {
                    dialog.showRewardToast()
                } else if (eventType == 6) {
                    ProgressDialog2.dismissCurrent(dialog.context)
                    // 激励完成 直接给头奖
                    dialog.applySlotResult(dialog.packResultState)
                    // applySlotResult does not disable the buttons itself; setResultState
                    // re-enables them when the reels stop.
                    dialog.binding.actionButton.isEnabled = false
                    dialog.binding.reward.isEnabled = false
                }
            }
        }

        override fun onAdLoadFailed(adInfo: AdInfo?, isCache: Boolean, e: AdLoadException?) {
            super.onAdLoadFailed(adInfo, isCache, e)
            // Only a failure of the rewarded ad closes the progress dialog and shows the toast.
            if (!TextUtils.equals(adInfo?.markLoaded(), dialog.rewardAdInfo.markLoaded())) {
                return
            }
            dialog.showRewardToast()
        }
    }

    private fun showRewardToast() {
        ProgressDialog2.dismissCurrent(context)
        ToastUtils.showShortToastById(
            context,
            2131887529
        )
    }

    /**
     * A provider override read from SuperManConfig takes precedence; otherwise the fixed id "psr1"
     * is used.
     */
    private val rewardAdInfo by lazy {
        val providerString = SuperManConfig.providerString("test_psr1")
        AdConfig2.getAdInfo(providerString ?: "psr1")
    }

    private fun requestReward() {
        if (RemoteConfigLoader.getInstance().pdRewardCount == -1 || isRewardComplete()) {
            Logger2.debug(TAG, "reward 已经获取整包 或 rc未开启")
            return
        }

        // Preloads only when AdManager has nothing cached for this ad.
        AdManager.getInstance().preloadIfNoCache(rewardAdInfo)
    }

    private fun notifyResult() {
        val resetPack = buildResetPack()
        val resetSize = resetPack.stickers?.size ?: 0
        val originalPackSize = packData?.stickers?.size ?: 0
        Logger2.debug(
            TAG,
            "resetPackSize = $resetSize originalPackSize = $originalPackSize"
        )
        // True only when every original sticker is won. Example: 8 of 10 gives false, and 10 of 10
        // gives true.
        val isBulk = originalPackSize == resetSize
        resultListener?.invoke(resetPack, isBulk)
    }

    /**
     * Picks a value between max(0, T − 1000) and T inclusive, where T is the remote running time.
     * Example: T = 3000 gives 2000..3000, and T = 500 gives 0..500.
     */
    private fun randomRunningTime(): Int {
        val defaultSlotTimeOut = RemoteConfigLoader.getInstance().pdSlotRunningTime
        val rangeStart = maxOf(0L, defaultSlotTimeOut - 1000)
        val rangeEnd = defaultSlotTimeOut

        val randomValue = (rangeStart..rangeEnd).random(Random.Default).toInt()
        Logger2.debug(TAG, "slot running time = $randomValue")
        return randomValue
    }

    private val adCallback = object : AdListener2 {

        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isCache: Boolean) {
            // Keeps the wrapper so onStop can destroy it.
            this@QuadaTixDialog.adWrapper = adWrapper
            showAd(adWrapper)
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            if (!TextUtils.isEmpty(adId)) {
                // Preloads the next banner after one is closed.
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(adId))
            }
        }

    }

    private fun setResultState(resultState: Int) {
        Logger2.debug(TAG, "slot setResultState current = ${resultState}")
        // The reels may stop after the view is gone, so the update is skipped then. Launching in
        // the view lifecycle scope also cancels the 2-second tip delay on destroy.
        if (view == null || !isAdded) {
            return
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            binding.actionButton.isEnabled = true
            binding.reward.isEnabled = true
            if (resultState == packResultState) {
                binding.tipsParent.visibility = View.VISIBLE
                binding.tipsIcon.visibility = View.VISIBLE
                binding.messageText.text = "Pack Download Success!"

                refreshProgress()
                binding.animationView.play()

                // Each pack or sticker win sends the current won subset, not only a completed
                // pack.
                notifyResult()

                if (isHdPack) {
                    RewardTracker.trackHdPackWon()
                }
            } else if (resultState == stickerResultState) {
                binding.tipsParent.visibility = View.VISIBLE
                binding.tipsIcon.visibility = View.VISIBLE
                binding.messageText.text = "Sticker Download Success!"

                refreshProgress()
                binding.animationView.play()

                notifyResult()
            } else {
                binding.tipsParent.visibility = View.VISIBLE
                binding.tipsIcon.visibility = View.GONE
                binding.messageText.text = "Retry!"
            }
            // The tip stays visible for 2 seconds and is then hidden again.
            delay(2000)
            binding.tipsParent.visibility = View.INVISIBLE
        }
    }

    companion object {
        private const val TAG = "QuadaTixDialog"

        /**
         * A null adId is stored as empty, which skips banner registration in onStart and rendering
         * in showAd.
         */
        fun newInstance(adId: String?): QuadaTixDialog {
            val dialog = QuadaTixDialog()
            val args = Bundle()
            args.putString("adId", adId ?: "")
            dialog.arguments = args
            return dialog
        }

        fun getTag(): String {
            return TAG
        }
    }
}
