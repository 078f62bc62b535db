/*
 * Stand-in for the phone's camera (the device behind android.hardware.Camera) under Robolectric,
 * which has no camera to deliver frames: a shadow of Camera that sees a picture. While the
 * preview runs, each one-shot preview callback gets one frame, in the preview format (NV21 at the
 * preview size), made from [CameraScene.picture] fitted into the frame on white; with no picture
 * in view the frame is plain grey. Like a camera it delivers on the looper of the thread that
 * asked. Tests register it with @Config(shadows = [CameraScene::class]).
 */
@file:Suppress("DEPRECATION")

package com.velmera.stubs

import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import kotlin.math.min

@Implements(Camera::class)
class CameraScene : ShadowCamera() {
    @field:RealObject
    private lateinit var camera: Camera
    private var oneShot: Camera.PreviewCallback? = null

    @Implementation
    override fun startPreview() {
        super.startPreview()
        deliver()
    }

    @Implementation
    override fun setOneShotPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setOneShotPreviewCallback(callback)
        oneShot = callback
        deliver()
    }

    @Implementation
    override fun setPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setPreviewCallback(callback)
        oneShot = null
    }

    /** Hands the waiting one-shot callback the next frame, once the preview runs. */
    private fun deliver() {
        val callback = oneShot ?: return
        if (!isPreviewing) return
        Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
            // The preview may have stopped, or the callback been replaced, in the meantime.
            if (isPreviewing && !isReleased && oneShot === callback) {
                oneShot = null
                super.setPreviewCallback(null)
                val size = parameters.previewSize
                callback.onPreviewFrame(frame(picture, size.width, size.height), camera)
            }
        }
    }

    companion object {
        /** What the camera sees; null when nothing is in view. */
        @JvmStatic
        var picture: Bitmap? = null

        /** An NV21 frame of [width] × [height] showing [picture], fitted and centred on white. */
        private fun frame(picture: Bitmap?, width: Int, height: Int): ByteArray {
            val out = ByteArray(width * height * 3 / 2) { 128.toByte() }
            if (picture == null) return out
            val pw = picture.width
            val ph = picture.height
            val pixels = IntArray(pw * ph)
            picture.getPixels(pixels, 0, pw, 0, 0, pw, ph)
            val scale = min(width.toFloat() / pw, height.toFloat() / ph)
            val left = ((width - pw * scale) / 2).toInt()
            val top = ((height - ph * scale) / 2).toInt()
            fun colour(x: Int, y: Int): Int {
                val px = ((x - left) / scale).toInt()
                val py = ((y - top) / scale).toInt()
                return if (x < left || y < top || px >= pw || py >= ph) 0xFFFFFFFF.toInt() else pixels[py * pw + px]
            }
            val chroma = width * height
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val c = colour(x, y)
                    val r = c shr 16 and 0xFF
                    val g = c shr 8 and 0xFF
                    val b = c and 0xFF
                    // BT.601, video range, as camera frames are.
                    out[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
                    if (x % 2 == 0 && y % 2 == 0) {
                        // One V, U pair for each 2 × 2 block, taken at its top-left pixel.
                        val at = chroma + (y / 2) * width + x
                        out[at] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                        out[at + 1] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                    }
                }
            }
            return out
        }
    }
}
