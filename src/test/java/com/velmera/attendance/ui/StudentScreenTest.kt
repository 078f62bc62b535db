/*
 * Runs the student screen end to end against a class that the same app opens as a teacher. setUp
 * builds a class with two members, opens a session and starts the radio. joinForm then composes
 * the screen and waits until the class and its join form appear. Each test fills the form, either
 * by picking a suggestion or from a scanned ID, or checks the Join button's state. The join tests
 * then check both the screen and the teacher's session records, polling with until, which advances
 * the main looper.
 */
package com.velmera.attendance.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.ble.BlePermissions
import com.velmera.attendance.ui.student.StudentScreen
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.stubs.CameraScene
import com.velmera.stubs.radio.Air
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraScene::class])
class StudentScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Not started here; setUp calls ensureStarted only after Bluetooth and permissions are set up.
     */
    private val app = ApplicationProvider.getApplicationContext<PresenciaApp>()
    private lateinit var session: String
    /**
     * A 32-character hex id for the first member, kept so session records can be matched against
     * it.
     */
    private val ana = "0a".repeat(16)
    /**
     * Matches only the editable field labelled Student ID, not other text that reads the same.
     */
    private val idField get() = rule.onNode(hasText("Student ID") and hasSetTextAction())

    /** A teacher's phone in the room with "Math 7" open, and a student's phone that may use Bluetooth. */
    @Before
    fun setUp() {
        Air.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Bluetooth is enabled and the student permissions are granted before ensureStarted runs.
        shadowOf(app).grantPermissions(*BlePermissions.student())
        app.ensureStarted()
        val classId = app.teacher.createClass("Math 7", "Algebra", 10)
        app.teacher.updateClass(classId) {
            it.copy(members = listOf(Member(ana, "2021-01", "Cruz, Ana"), Member("0b".repeat(16), "2021-02", "Reyes, Ben")))
        }
        session = app.teacher.open(classId)
        // A false result from start fails setUp before any test body runs.
        assertTrue(app.radio.start())
    }

    private fun until(what: String, check: () -> Boolean) {
        // Up to 400 checks, 50 ms apart on the main looper's clock, give about 20 seconds of
        // simulated time before failing with the description.
        repeat(400) {
            // The check runs before idling, so a condition that is already true returns without
            // moving the clock.
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("never: $what")
    }

    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** The screen hears the class and shows the join form for it. */
    private fun joinForm() {
        rule.setContent { StudentScreen(app) }
        until("the join form for Math 7") { shown("Math 7") && shown("Student ID") }
    }

    @Test
    fun aStudentFindsTheClassJoinsThroughASuggestionAndIsPresent() {
        joinForm()
        // Typing part of a name makes the screen offer matching members.
        idField.performTextInput("Cruz")
        until("a suggestion") { shown("Cruz, Ana", substring = true) }
        // Picking the suggestion joins by itself; no Join click is made.
        rule.onNodeWithText("Cruz, Ana", substring = true).performClick()
        until("checked in") { shown("Present") }
        // The student side keeps exactly one class, under the teacher's class name.
        assertEquals("Math 7", app.student.vault.value.classes.single().className)
        // single throws unless the opened session has exactly one record.
        val record = app.teacher.data.value.sessions.single { it.id == session }.records.single()
        assertEquals(ana to Mark.PRESENT, record.memberId to record.mark)
    }

    @Test
    fun aBlankIdCannotBeSent() {
        joinForm()
        // Join starts disabled with an empty field, and a field of only spaces keeps it disabled.
        rule.onNodeWithText("Join").performScrollTo().assertIsNotEnabled()
        idField.performTextInput("   ")
        rule.onNodeWithText("Join").assertIsNotEnabled()
        // The id is typed after the spaces, so the field is no longer blank and Join becomes
        // enabled.
        idField.performTextInput("2021-01")
        rule.onNodeWithText("Join").assertIsEnabled()
    }

    @Test
    fun anIdCodeReadByTheCameraFillsTheFormAndItsNameJoinsWhereTheListLacksTheId() {
        // Camera feature, permission and a back camera are set up before the form opens. The
        // picture holds an id that no member has, with the first member's name in capitals.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        CameraScene.picture = qr("2021-09|CRUZ, ANA")
        joinForm()
        rule.onNodeWithText("Scan an ID").performScrollTo().performClick()
        // This hint appears once the scan has filled the fields.
        until("the code read") { shown("Check these, and fix anything the scan got wrong.") }
        idField.assert(hasText("2021-09"))
        rule.onNode(hasText("Name") and hasSetTextAction()).assert(hasText("CRUZ, ANA"))
        rule.onNodeWithText("Join").assertIsEnabled().performClick()
        until("checked in") { shown("Present") }
        // The scanned id matches no member, so the join lands on the first member by name, despite
        // the different letter case.
        assertEquals(ana, app.teacher.data.value.sessions.single { it.id == session }.records.single().memberId)
    }

    private fun qr(text: String): Bitmap {
        // Each set module becomes a black pixel and each other module a white one, column it % 200
        // and row it / 200.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)
    }
}
