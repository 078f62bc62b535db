package com.velmera.core

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

object CodeReader {
    private val hints: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(
            BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODABAR, BarcodeFormat.ITF,
            BarcodeFormat.AZTEC
        ),
        DecodeHintType.TRY_HARDER to true
    )

    /**
     * Decodes a code from a luminance (Y) plane, given as consecutive rows of
     * [rowStride] bytes. Only the centered [crop] fraction of the frame is read;
     * if that fails, the inverted image and then a 90° rotation are tried.
     * Null if no code is found.
     */
    fun read(
        gray: ByteArray,
        width: Int,
        height: Int,
        rowStride: Int = width,
        crop: Float = 0.85f
    ): String? {
        require(rowStride >= width) { "frame too small" }
        // The last row needs only width bytes. For example, 640x480 with stride 704 needs
        // 479*704+640 = 337856.
        val needed = (height - 1) * rowStride + width
        require(gray.size >= needed) { "frame too small" }

        // With the default crop, 640 becomes 544 and left becomes 48. coerceIn keeps the crop
        // between 1 pixel and the full frame.
        val cw = (width * crop).toInt().coerceIn(1, width)
        val ch = (height * crop).toInt().coerceIn(1, height)
        val left = (width - cw) / 2
        val top = (height - ch) / 2

        // The last row may end at the frame width; pad to a full rowStride * height plane.
        val frameLuminance = if (gray.size >= rowStride * height) gray else gray.copyOf(rowStride * height)
        // rowStride serves as the data width, so padding bytes past width in each row are skipped
        // by the crop offsets.
        val source = PlanarYUVLuminanceSource(
            frameLuminance, rowStride, height, left, top, cw, ch, false
        )

        // Plain first, then inverted for light-on-dark codes. Rotation comes last because it
        // copies the whole crop.
        decode(source)?.let { return it }
        decode(source.invert())?.let { return it }
        return decode(source.rotated())
    }

    private fun decode(source: LuminanceSource): String? = try {
        // decodeWithState uses the hints set here rather than passing them per call.
        MultiFormatReader().apply { setHints(hints) }
            .decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            .text
            ?.takeIf { it.isNotBlank() }
    } catch (_: ReaderException) {
        null
    } catch (_: IllegalArgumentException) {
        // Treated the same as finding no code.
        null
    }

    // Rotates the source 90° clockwise.
    private fun LuminanceSource.rotated(): LuminanceSource {
        val w = width
        val h = height
        // matrix holds only the cropped region, w*h bytes, so only the crop is rotated.
        val src = matrix
        val dst = ByteArray(w * h)
        for (y in 0 until h) {
            // Pixel (x,y) moves to row x, column h-1-y. The top-left pixel ends up top-right.
            for (x in 0 until w) dst[x * h + (h - 1 - y)] = src[y * w + x]
        }
        // Width and height swap, and the new buffer starts at offset 0 with no padding.
        return PlanarYUVLuminanceSource(dst, h, w, 0, 0, h, w, false)
    }
}
