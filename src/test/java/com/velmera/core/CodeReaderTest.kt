/*
 * Checks that CodeReader.read finds a QR code in a grayscale buffer whose rows are padded past the
 * width, returns null for a plain frame, and rejects a buffer shorter than its size.
 */
package com.velmera.core

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CodeReaderTest {
    @Test
    fun readsAQrCodeFromTheLuminancePlane() {
        val w = 240; val h = 200; val stride = 256
        val matrix = QRCodeWriter().encode("2021-0001|CRUZ, ANA", BarcodeFormat.QR_CODE, 160, 160)
        // With stride 256 and width 240, each row carries 16 padding bytes; the 160-pixel code is
        // drawn dark at offset (40, 20) on white.
        val gray = ByteArray(stride * h) { 0xFF.toByte() }
        for (y in 0 until 160) for (x in 0 until 160) {
            if (matrix[x, y]) gray[(y + 20) * stride + x + 40] = 0
        }
        assertEquals("2021-0001|CRUZ, ANA", CodeReader.read(gray, w, h, stride))
        // Called without a stride on a buffer of exactly w times h bytes.
        assertNull(CodeReader.read(ByteArray(w * h) { 0x80.toByte() }, w, h))
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesAFrameSmallerThanItsSize() {
        CodeReader.read(ByteArray(10), 640, 480)
    }
}
