package model

import android.net.Uri
import com.bratelio.sticker.pojo.DalveRo

/** A WhatsApp sticker offered in the picker: either a file uri or a saved DalveRo sticker. */
data class WAStickerEntity4Select(
    val animSupported: Boolean,
    val uri: Uri? = null,
    val sticker: DalveRo? = null,
    val animated: Boolean
)
