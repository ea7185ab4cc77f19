package com.bratelio.sticker.moudle.maker.faceSticker

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size

/** Picks the camera's picture size for the face-sticker preview and analysis. */
object CameraSizeHelper {
    /**
     * The largest YUV output size of the camera facing lensFacing (CameraX and camera2 number the
     * lenses alike) that fits in the screen, turned upright (portrait); null when no such camera
     * or size is known, and CameraX then chooses.
     */
    fun getTargetResolution(context: Context, lensFacing: Int): Size? {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return null
        val screen = context.resources.displayMetrics
        val longSide = maxOf(screen.widthPixels, screen.heightPixels)
        val shortSide = minOf(screen.widthPixels, screen.heightPixels)
        return try {
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == lensFacing
            } ?: return null
            val map = manager.getCameraCharacteristics(id)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return null
            map.getOutputSizes(ImageFormat.YUV_420_888)
                ?.filter { maxOf(it.width, it.height) <= longSide && minOf(it.width, it.height) <= shortSide }
                ?.maxByOrNull { it.width * it.height }
                ?.let { Size(minOf(it.width, it.height), maxOf(it.width, it.height)) }
        } catch (e: Exception) {
            null
        }
    }
}
