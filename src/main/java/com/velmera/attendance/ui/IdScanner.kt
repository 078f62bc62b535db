// android.hardware.Camera is deprecated; its preview callback gives the NV21 frames CodeReader reads.
@file:Suppress("DEPRECATION")

package com.velmera.attendance.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.velmera.core.CodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ID scanner: a dark screen over the back camera that reads the code printed on an ID (a QR
 * code or a barcode, through [CodeReader]) and hands its text to [onRead]. [onCancel] closes it,
 * from Cancel, the back button, or "Type it instead" when the camera is refused or can't start.
 */
@Composable
fun IdScanner(onRead: (String) -> Unit, onCancel: () -> Unit) {
    val context = LocalContext.current
    var allowed by remember { mutableStateOf(cameraAllowed(context)) }
    var refused by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        allowed = ok
        refused = !ok
    }
    LaunchedEffect(Unit) { if (!allowed) ask.launch(Manifest.permission.CAMERA) }
    // Back from Settings with the camera allowed there, the scanner starts.
    LifecycleResumeEffect(Unit) {
        if (cameraAllowed(context)) { allowed = true; refused = false }
        onPauseOrDispose { }
    }

    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (allowed && !failed) CameraView(onRead, onFail = { failed = true })
            Column(
                Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Scan the code on your ID",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    when {
                        refused -> "Presencia may not use the camera. Allow it in Settings, or type your ID."
                        failed -> "The camera couldn't start. Type your ID instead."
                        else -> "Hold the QR code or barcode inside the frame."
                    },
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.weight(1f))
                if (refused) {
                    TextButton(onClick = { openAppSettings(context) }) { Text("Open Settings", color = Color.White) }
                }
                if (refused || failed) {
                    TextButton(onClick = onCancel) { Text("Type it instead", color = Color.White.copy(alpha = 0.8f)) }
                } else {
                    TextButton(onClick = onCancel) { Text("Cancel", color = Color.White) }
                }
            }
        }
    }
}

/**
 * Runs the back camera while composed and shows what it sees, in grey, behind an aiming frame.
 * Each frame's luminance is read for a code away from the main thread; the next frame is asked
 * for only when the last one had none, and the first text found goes to [onRead].
 */
@Composable
private fun CameraView(onRead: (String) -> Unit, onFail: () -> Unit) {
    val scope = rememberCoroutineScope()
    val read by rememberUpdatedState(onRead)
    var seen by remember { mutableStateOf<ImageBitmap?>(null) }
    DisposableEffect(Unit) {
        val id = backCamera()
        // Opened here, so its frames arrive on this (the main) thread.
        val camera = try {
            Camera.open(id)
        } catch (_: RuntimeException) {
            null
        }
        if (camera == null) {
            onFail()
            return@DisposableEffect onDispose { }
        }
        var open = true
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
        val params = camera.parameters
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE in params.supportedFocusModes.orEmpty()) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            camera.parameters = params
        }
        val size = camera.parameters.previewSize
        // The preview needs somewhere to go; the screen shows the frames from the callback.
        val target = SurfaceTexture(0)
        val callback = object : Camera.PreviewCallback {
            override fun onPreviewFrame(data: ByteArray, cam: Camera) {
                val callback = this
                // NV21: the first width × height bytes are the luminance plane.
                val luma = data.copyOf(size.width * size.height)
                scope.launch {
                    val (text, picture) = withContext(Dispatchers.Default) {
                        CodeReader.read(luma, size.width, size.height) to
                            grayPicture(luma, size.width, size.height, info.orientation)
                    }
                    // Back on the main thread, where the camera may have closed meanwhile.
                    if (!open) return@launch
                    seen = picture
                    if (text != null) {
                        open = false
                        read(text)
                    } else {
                        cam.setOneShotPreviewCallback(callback)
                    }
                }
            }
        }
        camera.setPreviewTexture(target)
        camera.startPreview()
        camera.setOneShotPreviewCallback(callback)
        onDispose {
            open = false
            camera.setPreviewCallback(null)
            camera.stopPreview()
            camera.release()
            target.release()
        }
    }
    seen?.let { Image(it, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(Modifier.size(260.dp).border(3.dp, Color.White.copy(alpha = 0.9f), RoundedCornerShape(24.dp)))
    }
}

private fun cameraAllowed(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

/** The first back-facing camera, else the first camera. */
private fun backCamera(): Int {
    val info = Camera.CameraInfo()
    for (id in 0 until Camera.getNumberOfCameras()) {
        Camera.getCameraInfo(id, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return id
    }
    return 0
}

/** This app's page in Settings, where the camera can be allowed. */
private fun openAppSettings(context: Context) {
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/**
 * The luminance plane [luma] ([width] × [height]) as a grey picture, turned clockwise by
 * [rotation] degrees (the sensor's orientation), so it stands upright on the screen.
 */
private fun grayPicture(luma: ByteArray, width: Int, height: Int, rotation: Int): ImageBitmap {
    val turned = rotation == 90 || rotation == 270
    val outWidth = if (turned) height else width
    val pixels = IntArray(width * height)
    for (row in 0 until height) {
        for (col in 0 until width) {
            val v = luma[row * width + col].toInt() and 0xFF
            val at = when (rotation) {
                90 -> col * outWidth + (height - 1 - row)
                180 -> (height - 1 - row) * outWidth + (width - 1 - col)
                270 -> (width - 1 - col) * outWidth + row
                else -> row * outWidth + col
            }
            pixels[at] = (0xFF shl 24) or (v shl 16) or (v shl 8) or v
        }
    }
    val outHeight = if (turned) width else height
    return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888).asImageBitmap()
}
