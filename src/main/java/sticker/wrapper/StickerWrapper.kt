/*
 * Wraps a sticker-like value in a saver chosen by its runtime type and tracks whether it is
 * unlocked. Callers get a wrapper from wrap, can chain withOperateType or an unlock call, and then
 * call save or launch, which hand off to the subclass's applyAction. Unlock state has two layers:
 * a flag on this instance, and a list of ids kept in PreferenceStore under one shared key, which
 * every wrapper with the same id sees.
 */
package sticker.wrapper

import app.storage.PreferenceStore
import app.sticker2.SimulateDialog
import app.sticker.saver.FallbackStickerSaver
import app.sticker.saver.LocalPathStickerSaver
import app.sticker.saver.LocalStickerSaver
import app.sticker.saver.MineLocalStickerSaver
import app.sticker.saver.MixStickerSaver
import app.sticker.saver.OnlineStickerPackSaver
import app.sticker.saver.OnlineStickerSaver
import app.sticker.saver.Sticker2
import app.sticker.saver.VirtualStickerSaver
import app.sticker.saver.VirtualStickerSaver2
import com.bratelio.sticker.moudle.detail.SimpleSticker
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.VirtualSticker
import com.bratelio.sticker.pojo.DalveRo
import java.io.File

abstract class StickerWrapper<T : Any>(protected val value: T) {
    private var unlocked: Boolean = false
    private var operateType: SimulateDialog.OperateType? = null

    /**
     * This id is looked up in and added to the persisted unlock list, so wrappers that return
     * equal ids share one unlock.
     */
    protected abstract fun getUnlockId(): String
    abstract fun applyAction(callback: ((Boolean, List<@JvmSuppressWildcards File>) -> Unit)?)

    /**
     * The callback gets this wrapper and the success flag from applyAction, typed as Any, and the
     * file list is dropped. With no fn the action still runs.
     */
    fun save(fn: ((StickerWrapper<T>, Any) -> Unit)? = null) {
        applyAction { success, _ -> fn?.invoke(this, success) }
    }

    fun launch() = save()

    fun withOperateType(type: SimulateDialog.OperateType?): StickerWrapper<T> {
        operateType = type
        return this
    }

    /**
     * True when this instance was unlocked in memory or its id is already in the persisted list,
     * so a persisted unlock also holds for wrappers created later.
     */
    fun isUnlocked(): Boolean = unlocked || isWatermarkUnlocked(getUnlockId())

    /**
     * Persists the id but leaves the in-memory flag false. isUnlocked still reports true through
     * the store.
     */
    fun unlock(): StickerWrapper<T> {
        markUnlocked(getUnlockId())
        return this
    }

    // In-memory only unlocks just this instance; otherwise the unlock is persisted
    fun setUnlocked(inMemoryOnly: Boolean): StickerWrapper<T> {
        if (inMemoryOnly) { unlocked = true }
        else { unlock() }
        return this
    }

    companion object factory {
        @JvmStatic
        fun isWatermarkUnlocked(id: String): Boolean {
            return PreferenceStore.getInstance().contains("key_unlock_water_mark_items", id)
        }

        fun markUnlocked(id: String) {
            PreferenceStore.getInstance().addToList("key_unlock_water_mark_items", id)
        }

        fun save(wrapper: StickerWrapper<*>) = wrapper.save()

        @JvmStatic
        fun wrap(value: Any): StickerWrapper<*> {
            if (value is OnlineSticker) {
                return OnlineStickerSaver(value)
            }
            if (value is VirtualSticker) {
                return VirtualStickerSaver(value)
            }
            if (value is OnlineStickerPack) {
                return OnlineStickerPackSaver(value)
            }
            if (value is DalveRo) {
                return VirtualStickerSaver2(value)
            }
            if (value is MixSticker) {
                return MixStickerSaver(value)
            }
            if (value is SimpleSticker) {
                return LocalStickerSaver(value)
            }
            if(value is MineLocalSticker) {
                return MineLocalStickerSaver(value)
            }
            if (value is Sticker2) {
                return LocalPathStickerSaver(value)
            }
            return FallbackStickerSaver(value)
        }
    }
}
