/*
 * Stand-in for ML Kit's on-device text recognition (com.google.mlkit:text-recognition), whose
 * recogniser is native code for Android that can't run on the JVM: a Robolectric shadow of
 * TextRecognition.getClient that hands out a TextRecognizer reading the picture with Tesseract,
 * through Tess4J (Maven Central) and Debian's libtesseract with its English data
 * (tesseract-ocr-eng). Like ML Kit it reads off the caller's thread, and answers with a Text of
 * blocks (paragraphs) of lines. It reads pictures given as a Bitmap, which is what
 * InputImage.fromFilePath and fromBitmap make.
 *
 * Two more points of ML Kit's InputImage are stood in for by [PictureInput]: ML Kit reports the
 * size of every InputImage made to Google's usage logging, through a context its own start-up
 * provider sets up, and that report is dropped here, so nothing is sent anywhere; and
 * InputImage.fromFilePath loads the picture through ImageDecoder, which under Robolectric gives a
 * blank placeholder, so it is loaded with BitmapFactory from the same stream instead, as ML Kit
 * does on phones older than Android 9.
 *
 * Registered for every test in src/test/resources/robolectric.properties (shadows, with
 * com.google.mlkit.vision.text and com.google.mlkit.vision.common among the instrumented packages).
 */
package com.velmera.stubs.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import net.sourceforge.tess4j.Tesseract
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TextRecognition::class)
class TextReader {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(@Suppress("UNUSED_PARAMETER") options: TextRecognizerOptionsInterface): TextRecognizer = TesseractRecognizer()
    }
}

@Implements(InputImage::class)
class PictureInput {
    companion object {
        @JvmStatic
        @Implementation
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Couldn't load the picture at $uri")
            return InputImage.fromBitmap(bitmap, 0)
        }

        /** ML Kit's usage report of a new InputImage (its name in ML Kit's build): nothing is sent. */
        @JvmStatic
        @Implementation
        @Suppress("UNUSED_PARAMETER", "FunctionName")
        fun zzc(format: Int, kind: Int, startedAt: Long, height: Int, width: Int, bytes: Int, rotation: Int) = Unit
    }
}

/** Where Debian puts Tesseract's language data; TESSDATA_PREFIX, when set, comes first. */
private val tessdata: String
    get() = listOfNotNull(System.getenv("TESSDATA_PREFIX"), "/usr/share/tesseract-ocr/5/tessdata", "/usr/share/tesseract-ocr/4.00/tessdata")
        .firstOrNull { File(it, "eng.traineddata").exists() }
        ?: error("Tesseract's English data is missing: apt-get install tesseract-ocr-eng")

private class TesseractRecognizer : TextRecognizer {
    private val worker = Executors.newSingleThreadExecutor()

    override fun process(image: InputImage): Task<Text> {
        val bitmap = image.bitmapInternal
            ?: return Tasks.forException(IllegalArgumentException("Only pictures given as a Bitmap are read here."))
        val answer = TaskCompletionSource<Text>()
        worker.execute {
            try {
                answer.setResult(read(bitmap))
            } catch (e: Exception) {
                answer.setException(e)
            }
        }
        return answer.task
    }

    override fun process(image: MlImage): Task<Text> = unsupported()
    override fun process(bitmap: Bitmap, rotation: Int): Task<Text> = process(InputImage.fromBitmap(bitmap, rotation))
    override fun process(image: Image, rotation: Int): Task<Text> = unsupported()
    override fun process(image: Image, rotation: Int, matrix: Matrix): Task<Text> = unsupported()
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<Text> = unsupported()
    override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() = worker.shutdown()

    private fun unsupported(): Task<Text> = Tasks.forException(UnsupportedOperationException("Only pictures given as a Bitmap are read here."))

    private fun read(bitmap: Bitmap): Text {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val picture = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        val read = Tesseract().apply { setDatapath(tessdata); setLanguage("eng") }.doOCR(picture)
        // Tesseract parts paragraphs with a blank line, as ML Kit parts its blocks.
        val blocks = read.split(Regex("\n\\s*\n")).map { it.trim() }.filter { it.isNotEmpty() }.map { paragraph ->
            val lines = paragraph.lines().map { it.trim() }.filter { it.isNotEmpty() }
                .map { Text.Line(it, Rect(), emptyList<Point>(), "en", null, emptyList<Text.Element>(), 1f, 0f) }
            Text.TextBlock(paragraph, Rect(), emptyList<Point>(), "en", null, lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }
}
