/*
 * Decides, on each exit the caller records, whether to show a retention dialog of related sticker
 * packs before the caller's next action runs. recordExit checks a fixed chain of gates: the remote
 * config switch, the trigger value, a per-day show cap, a non-empty related list and a stored exit
 * counter. tryShowRetain then makes the actual show attempt. The exit counter and the per-day show
 * counts live in PreferenceStore and persist across calls, and next runs either at once on a skip
 * or failure or later from the dialog's dismiss callback.
 */
package lorsavo

import ads.HDStickerDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ads2.InterstitialAdState
import app.config2.RemoteConfigLoader
import core.AppContext
import app.dialogs.RateDialogFragment
import app.storage.PreferenceStore
import app.sticker.cloud.GlobalSettingsHelper
import com.bratelio.sticker.moudle.detail.PackDetailAdapter
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.moudle.detail.retain.LorsaVoConfig
import log.Logger2

object LorsaVoHelper {

    /**
     * Read from RemoteConfigLoader on every call, so recordExit always works with the current
     * remote values.
     */
    fun getRetainConfig(): LorsaVoConfig = RemoteConfigLoader.getInstance().lorsaVoConfig

    @JvmStatic
    fun firstRelatedItems(adapter: PackDetailAdapter?): List<OnlineStickerPack> {
        // Keeps adapter order and yields at most three packs, or fewer when the adapter holds
        // fewer RalmeLorItem entries; other item types are ignored.
        if (adapter == null) return emptyList()
        return adapter.items.filterIsInstance<PackDetailAdapter.RalmeLorItem>()
            .take(3)
            .map { item -> item.pack }
    }

    // Returns index when it lies within 0..itemSize, otherwise itemSize; 0 for a non-positive itemSize.
    @JvmStatic
    fun clampIndex(itemSize: Int, index: Int?): Int {
        // Example with itemSize 5: index 3 gives 3, index 5 gives 5 because the range is
        // inclusive, and index 7, -1 or null gives 5.
        if (itemSize <= 0) return 0
        return index?.takeIf { it in 0..itemSize } ?: itemSize
    }

    /**
     * Precondition: next must still be valid to run later, because on a successful show it is not
     * run here but only when the dialog is dismissed.
     */
    @JvmStatic
    fun recordExit(
        activity: FragmentActivity,
        exitToMain: Boolean,
        relatedListProvider: () -> List<OnlineStickerPack>,
        next: Runnable
    ) {
        val config = getRetainConfig()
        val enabled = config.isEnable
        val trigger = config.triggerCountValue
        // A dailyLimit of zero or below makes every call stop at the daily gate, since a day with
        // no shows reads as 0.
        val dailyLimit = config.dailyShowLimitValue
        Logger2.info(
            TAG,
            "recordExit start enable=" + enabled + " trigger=" + trigger + " dailyShowLimit=" + dailyLimit + " exitToMain=" + exitToMain
        )
        if (!enabled) {
            Logger2.info(TAG, "skip reason=rc_disabled consume=false")
            next.run()
            return
        }
        if (trigger <= 0) {
            Logger2.info(TAG, "skip reason=invalid_trigger trigger=" + trigger + " consume=false")
            next.run()
            return
        }

        val day = GlobalSettingsHelper.getActiveDay()
        val dailyShowCount = getDailyShowCount(day)
        Logger2.info(
            TAG,
            "daily gate dailyShowCount=" + dailyShowCount + " dailyShowLimit=" + dailyLimit + " day=" + day
        )
        if (dailyShowCount >= dailyLimit) {
            Logger2.info(
                TAG,
                "skip reason=daily_limit dailyShowCount=" + dailyShowCount + " dailyShowLimit=" + dailyLimit + " day=" + day + " consume=false"
            )
            next.run()
            return
        }

        // The provider is called only after the config and daily gates pass, so those skips never
        // build the related list.
        val relatedItems = relatedListProvider()
        Logger2.info(TAG, "related loaded size=" + relatedItems.size)
        if (relatedItems.isEmpty()) {
            Logger2.info(TAG, "skip reason=related_empty consume=false")
            next.run()
            return
        }

        val count = PreferenceStore.getInstance().getInt(KEY_EXIT_COUNT)
        Logger2.info(
            TAG,
            "exit count saveCount=" + count + " trigger=" + trigger + " relatedSize=" + relatedItems.size
        )
        // Example with trigger 3: stored counts 0, 1 and 2 are raised to 1, 2 and 3 without a
        // show, so the fourth qualifying exit is the first to try the dialog; a failed try leaves
        // the count as it is, so the next exit tries again.
        if (count < trigger) {
            val nextCount = count + 1
            PreferenceStore.getInstance().putInt(KEY_EXIT_COUNT, nextCount)
            Logger2.info(
                TAG,
                "skip reason=count_not_reached saveCount=" + nextCount + " trigger=" + trigger + " consume=true"
            )
            next.run()
            return
        }

        val showResult = tryShowRetain(activity, exitToMain, relatedItems, next)
        if (showResult.shown) {
            // The daily count is raised only on a real show, before the counter is reset, and next
            // is left to the dialog's dismiss callback.
            PreferenceStore.getInstance().putInt(getDayShowCountKey(day), dailyShowCount + 1)
            Logger2.info(
                TAG,
                "show success saveCount=" + count + " reset=true relatedSize=" + relatedItems.size + " dailyShowCount=" + readDailyShowCount(day) + " dailyShowLimit=" + dailyLimit + " day=" + day
            )
            resetExitCount()
        } else {
            Logger2.info(
                TAG,
                "show failed reason=" + showResult.reason + " saveCount=" + count + " reset=false"
            )
            next.run()
        }
    }

    /**
     * When exitToMain is true and either the HD dialog or the rate dialog could appear, it returns
     * not shown without touching the fragment manager. A fragment already registered under
     * DIALOG_TAG also makes it return not shown, so a second retention dialog is never added.
     */
    private fun tryShowRetain(
        activity: FragmentActivity,
        exitToMain: Boolean,
        relatedItems: List<OnlineStickerPack>,
        onFinish: Runnable
    ): ShowDecision {
        Logger2.info(TAG, "tryShowRetain start exitToMain=" + exitToMain + " relatedSize=" + relatedItems.size)
        if (exitToMain) {
            val hdEnabled: Boolean = HDStickerDialog.isHdEnabled()
            val rateEnabled: Boolean = canShowRate()
            Logger2.info(TAG, "main dialog gate hd=$hdEnabled rate=$rateEnabled")
            if (hdEnabled || rateEnabled) {
                return ShowDecision(false, "main_dialog hd=$hdEnabled rate=$rateEnabled")
            }
        }
        try {
            val fm: FragmentManager = activity.getSupportFragmentManager()
            if (fm.findFragmentByTag(DIALOG_TAG) != null) {
                return ShowDecision(false, "dialog_exists")
            }
            val dialog = RetainDialogFragment.newInstance(relatedItems)
            dialog.setOnDismissCallback { onFinish.run() }
            dialog.show(fm, DIALOG_TAG)
            return ShowDecision(true)
        } catch (e: Throwable) {
            Logger2.error(TAG, "show failed exception", e)
            return ShowDecision(false, "exception=" + e.javaClass.getSimpleName() + ":" + e.message)
        }
    }

    /**
     * True only when no interstitial is due, the flexible update dialog flag is not set, and
     * RateDialogFragment reports the rate dialog as eligible.
     */
    private fun canShowRate(): Boolean {
        val mainAdShouldShow: Boolean = InterstitialAdState.canShowInterstitial()
        // The as? cast gives null when the flag is absent or not a Boolean, and null never equals
        // TRUE, so that case counts as not showing.
        val appUpdateShowing: Boolean =
            java.lang.Boolean.TRUE == AppContext.get("app_update:flexible_dialog_showing") as? Boolean
        val rateEligible: Boolean = RateDialogFragment.shouldShowRate(false)
        Logger2.info(
            TAG,
            "rate gate mainAdShouldShow=$mainAdShouldShow appUpdateShowing=$appUpdateShowing rateEligible=$rateEligible"
        )
        return !mainAdShouldShow && !appUpdateShowing && rateEligible
    }

    private fun resetExitCount() {
        PreferenceStore.getInstance().putInt(KEY_EXIT_COUNT, 0)
    }

    private fun getDailyShowCount(day: Int): Int {
        return PreferenceStore.getInstance().getInt(getDayShowCountKey(day), 0)
    }

    private fun readDailyShowCount(day: Int): Int {
        return PreferenceStore.getInstance().getInt(getDayShowCountKey(day))
    }

    /**
     * Example: day 5 gives the key pd_retain_day_5_show_count, so each day keeps its own count and
     * a new day starts from the default.
     */
    private fun getDayShowCountKey(day: Int): String {
        return KEY_DAY_SHOW_COUNT_PREFIX + day + KEY_DAY_SHOW_COUNT_SUFFIX
    }

    private const val TAG = "LorsaVoHelper"

    private const val DIALOG_TAG = "LorsaVoDialog"

    private const val KEY_EXIT_COUNT = "pd_retain_exit_count"

    private const val KEY_DAY_SHOW_COUNT_PREFIX = "pd_retain_day_"

    private const val KEY_DAY_SHOW_COUNT_SUFFIX = "_show_count"

    private data class ShowDecision(val shown: Boolean, val reason: String = "")
}
