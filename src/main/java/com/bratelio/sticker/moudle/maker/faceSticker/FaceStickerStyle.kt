package com.bratelio.sticker.moudle.maker.faceSticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import core.AppContext
import com.bumptech.glide.Glide
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import app.network.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@JsonClass(generateAdapter = true)
data class FaceStickerStyle(
    val preview: String? = null,
    var frame: String? = null,
    val materials: List<Material>? = ArrayList(),
    var select: Boolean? = false,
) {
    /**
     * Filled only by loadFrameBitmap; it stays null when frame is empty, before a background load
     * finishes, or after that load fails.
     */
    @Transient
    var frameBitmap: Bitmap? = null
        private set

    val styleName: String
        get() {
            // Depends only on whether preview is null or empty.
            if (isPreviewEmpty) {
                return "NoStyle"
            }
            return "OtherStyle"
        }

    val isPreviewEmpty: Boolean
        get() = TextUtils.isEmpty(preview)


    private fun loadFrameBitmap() {
        if (TextUtils.isEmpty(frame)) return
        val resId = parseDrawableId(frame)
        if (resId != -1) {
            frameBitmap = BitmapFactory.decodeResource(AppContext.getContext().resources, resId)
        } else {
            // The assignment happens later on an IO thread; any load error is swallowed and leaves
            // frameBitmap null.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    frameBitmap = Glide.with(AppContext.getContext())
                        .asBitmap()
                        .load(frame)
                        .submit().get()
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Call this before reading frameBitmap or any material bitmap.
     */
    fun prepareMaterials() {
        loadFrameBitmap()
        materials?.forEach {
            it.loadBitmap()
        }
    }

    companion object {
        fun drawableUri(resId: Int) = "drawable://$resId"

        fun parseDrawableId(url: String?) =
            if (url != null && url.startsWith("drawable://")) url.replace("drawable://", "").toInt() else -1

        fun loadStyles(): List<FaceStickerStyle> {
            val json = AppConfig.getInstance().getFaceStickerStyleJson()
            if (TextUtils.isEmpty(json)) return emptyList()
            return try {
                // The outer Moshi routes FaceStickerStyle to the explicit adapter, and that
                // adapter gets its nested adapters from the inner Moshi.
                val moshiBuilder = Moshi.Builder()
                val moshi = moshiBuilder.add(
                    FaceStickerStyle::class.java,
                    FaceStickerStyleJsonAdapter(Moshi.Builder().build())
                ).build()
                moshi.adapter<List<FaceStickerStyle>>(
                    Types.newParameterizedType(List::class.java, FaceStickerStyle::class.java)
                ).fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                // Any parse or adapter failure falls back to no styles instead of propagating.
                emptyList()
            }
        }
    }
}
