package com.bratelio.sticker.moudle.maker.faceSticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import core.AppContext
import com.bumptech.glide.Glide
import com.squareup.moshi.JsonClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@JsonClass(generateAdapter = true)
data class Material(
    val point: Point,
    val url: String
) {
    /**
     * Null until loadBitmap succeeds, and it stays null when url is empty or the background load
     * fails.
     */
    @Transient
    var bitmap: Bitmap? = null
        private set

    fun loadBitmap() {
        if (TextUtils.isEmpty(url)) return
        val resId = FaceStickerStyle.parseDrawableId(url)
        if (resId != -1) {
            bitmap = BitmapFactory.decodeResource(AppContext.getContext().resources, resId)
        } else {
            // The bitmap is set later on an IO thread, and load errors are swallowed.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    bitmap = Glide.with(AppContext.getContext())
                        .asBitmap()
                        .load(url)
                        .submit().get()
                } catch (_: Exception) {
                }
            }
        }
    }
}
