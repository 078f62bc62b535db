/*
 * Tests the two paths of the IdScanner composable: a granted camera whose frames carry a QR code,
 * and a refused camera permission. The CameraScene shadow is given the picture the camera shows,
 * and qr renders text into that picture. The first test checks that the decoded text reaches
 * onRead unchanged. The second answers the permission request with a denial and checks the
 * fallback buttons.
 */
package com.velmera.attendance.ui

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.content.pm.PackageManager
import android.hardware.Camera
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velmera.stubs.CameraScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraScene::class])
class IdScannerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun anIdCodeTheCameraSeesIsHandedOn() {
        // Permission, camera info and picture are all set before setContent, so they are in place
        // when the scanner first composes.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        CameraScene.picture = qr("2021-0001|CRUZ, ANA")
        var read: String? = null
        rule.setContent { IdScanner(onRead = { read = it }, onCancel = {}) }
        // The read arrives some time after composition, so the test polls for up to ten seconds
        // instead of asserting at once.
        rule.waitUntil(10_000) { read != null }
        // The whole decoded text, separator included, is passed on without being split.
        assertEquals("2021-0001|CRUZ, ANA", read)
    }

    @Test
    fun aRefusedCameraOffersSettingsAndTyping() {
        var cancelled = false
        rule.setContent { IdScanner(onRead = {}, onCancel = { cancelled = true }) }
        rule.onNodeWithText("Cancel").assertExists()
        // No permission is granted in this test, so the scanner asks for it, and the shadow
        // records that request.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Feeds a denial back under the request code the scanner used.
        rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        rule.onNodeWithText("Open Settings").assertExists()
        // After the denial Cancel is gone, and Type it instead is the way out that calls onCancel.
        rule.onNodeWithText("Cancel").assertDoesNotExist()
        rule.onNodeWithText("Type it instead").performClick()
        assertTrue(cancelled)
    }

    private fun qr(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Index it maps to column it % 200 and row it / 200, so index 201 is column 1 of row 1.
        // Set modules become opaque black pixels and the rest opaque white, in ARGB.
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)
    }
}
