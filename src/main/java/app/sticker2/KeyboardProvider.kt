package app.sticker2

import android.content.ContentValues
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext
import log.Logger2

object KeyboardProvider {

    @JvmStatic
    fun addPackToKeyboard(
        activity: FragmentActivity?,
        stickerPack: StickerPack?,
        source: String?
    ): Boolean {
        Logger2.debug("KeyboardCP", "addStickerPackToKeyboard: $stickerPack")
        // If the activity or the pack is null, nothing is inserted, but the method still returns
        // true.
        activity?.let { host ->
            stickerPack?.let { pack ->
                val builder = Uri.Builder()
                builder.scheme("content").authority(host.packageName + ".LStickerContentProvider")
                    .appendPath("pack")
                val values = ContentValues()
                values.put("name", pack.name)
                values.put("id", pack.identifier)
                host.contentResolver.insert(builder.build(), values)
            }
        }
        return true
    }

    @JvmStatic
    @Throws(Exception::class)
    fun updateSmartPack(smartPack: StickerPack) {
        // save in content provider
        val builder = Uri.Builder()
        builder.scheme("content").authority(AppContext.getContext().packageName + ".LStickerContentProvider")
            .appendPath("pack")
        val values = ContentValues()
        // The whole smart pack travels as one JSON string in the smart_pack column, and no
        // selection or selection arguments are passed.
        values.put("smart_pack", smartPack.toJson().toString())
        AppContext.getContext().contentResolver.update(builder.build(), values, null, null)
    }
}
