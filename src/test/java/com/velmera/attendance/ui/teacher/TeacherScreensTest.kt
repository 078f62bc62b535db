/*
 * Composes TeacherNav over the started app and drives the class list, attendance, student import
 * and history screens with real taps, drags and file picks. Data is seeded through app.teacher and
 * read back from app.teacher.data, so each test checks the stored state as well as the text on
 * screen. The attendance tests pair the screen with StudentController phones that reach the
 * teacher over Air, and until() advances Robolectric's main looper in 50 ms steps so both sides
 * make progress. pick() answers the ACTION_OPEN_DOCUMENT intent the screen started, through the
 * activity's shadow, and the import tests rely on it.
 */
package com.velmera.attendance.ui.teacher

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.ble.BlePermissions
import com.velmera.attendance.ble.StudentController
import com.velmera.attendance.data.StudentPhase
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.core.Ids
import com.velmera.core.LinkVia
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.core.Method
import com.velmera.core.SoftwareKeys
import com.velmera.core.textCell
import com.velmera.core.xlsx
import com.velmera.stubs.radio.Air
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import java.time.Duration
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The teacher's screens from the class list down, composed past the licence gate over the app's real classes. */
@RunWith(RobolectricTestRunner::class)
class TeacherScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Fetched when the test instance is built, before the compose rule sets any content.
     */
    private val app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }

    private fun show() = rule.setContent { PresenciaTheme(ThemeMode.LIGHT) { TeacherNav(app) } }

    /**
     * Class names in the order app.teacher.ordered gives, which the drag test expects to change.
     */
    private fun names() = app.teacher.ordered(app.teacher.data.value).map { it.name }

    /**
     * The !! throws if no class has the id, since cls returns null in that case.
     */
    private fun members(id: String) = app.teacher.data.value.cls(id)!!.members

    /** Math 7 with Ana, Ben and Cara on its list; returns its id. */
    private fun math(): String {
        val id = app.teacher.createClass("Math 7", "Algebra", 10)
        // Members are set directly rather than imported, so their ids are fixed for the later
        // assertions.
        app.teacher.updateClass(id) {
            it.copy(members = listOf(
                Member("0a".repeat(16), "2021-01", "Cruz, Ana"),
                Member("0b".repeat(16), "2021-02", "Reyes, Ben"),
                Member("0c".repeat(16), "2021-03", "Diaz, Cara"),
            ))
        }
        return id
    }

    /**
     * Clickable nodes only, so a title with the same text is never the one tapped.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /** The confirm button of the open dialog. */
    private fun confirm(label: String) = rule.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    /**
     * Polls for up to 15 seconds for a node with exactly this text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Runs the main looper, where the radio stand-in and the student's phone work, until [check] holds. */
    private fun until(what: String, check: () -> Boolean) {
        // Up to 400 rounds of 50 ms, which is 20 seconds of looper time, before failing with the
        // name of the step.
        repeat(400) {
            // Returns through waitForIdle, so the UI has recomposed from the new state before the
            // caller asserts.
            if (check()) return rule.waitForIdle()
            // Advances the paused main looper's clock by 50 ms, running every task that falls due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("never: $what")
    }

    /** Answers the document picker the screen opened with [file], as the system's picker does. */
    private fun pick(file: File) {
        // Idles first, so the screen has started its picker intent before the shadow is read.
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        // Takes the next intent started for a result, so each call consumes one launch.
        val started = shadow.nextStartedActivityForResult
        // Fails if the screen launched anything other than the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        // Sends back RESULT_OK with the file's Uri as data, which is the shape of a document
        // picker's answer.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Written into the cache directory, so the Uri points at a real file the importer can open.
     */
    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * Creates the class through the dialog, checks that the new class's screen shows its name,
     * then goes Back so the next call starts on the list.
     */
    private fun newClass(name: String) {
        click("New class")
        rule.onNodeWithText("Class name, e.g. Grade 10 - Rizal").performTextInput(name)
        confirm("Create")
        rule.onNodeWithText(name).assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
    }

    @Test
    fun aClassIsCreatedRenamedReorderedByDragAndDeleted() {
        show()
        newClass("Math 7")
        newClass("Art 8")
        // A new class goes to the end of the list.
        assertEquals(listOf("Math 7", "Art 8"), names())

        // Renamed from the class screen's More menu.
        click("Math 7")
        rule.onNodeWithContentDescription("More").performClick()
        click("Rename")
        // The rename field is prefilled with the current name; limiting the match to the dialog
        // keeps it off the screen title.
        rule.onNode(hasText("Math 7") and hasAnyAncestor(isDialog())).performTextReplacement("Math 7 - Rizal")
        confirm("Save")
        rule.onNodeWithText("Math 7 - Rizal").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()

        // A long press lifts the first card; dragging it down past the second swaps them.
        rule.onNode(hasText("Math 7 - Rizal") and hasClickAction()).performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { moveBy(Offset(0f, height / 8f)) }
            up()
        }
        rule.waitForIdle()
        // The swapped order is stored in app.teacher, not only drawn.
        assertEquals(listOf("Art 8", "Math 7 - Rizal"), names())

        // Deleted through the card's menu.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText("Art 8") and hasClickAction())).performClick()
        click("Delete")
        confirm("Delete")
        assertEquals(listOf("Math 7 - Rizal"), names())
        rule.onNodeWithText("Art 8").assertDoesNotExist()
    }

    /** Bluetooth on and the teacher's permissions granted, so Start attendance goes straight to the beacon. */
    private fun radioReady() {
        Air.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(*BlePermissions.teacher())
    }

    /**
     * Each phone gets its own state file under filesDir and, unless keys are passed, a fresh key
     * pair, so two phones never share a key by accident.
     */
    private fun phone(name: String, keys: SoftwareKeys = SoftwareKeys.generate()) =
        StudentController(app, MainScope(), File(app.filesDir, name), { keys.publicKey }, keys.signer)

    /** A phone that joins Math 7 as [studentId], through the radio stand-in. */
    private fun joins(studentId: String, name: String): StudentController {
        val student = phone(name)
        student.start()
        // singleOrNull is null when the phone sees no class or more than one, so the wait also
        // requires exactly one class with its info.
        until("join form") { student.phase.value == StudentPhase.NeedsId && student.unjoined.value.singleOrNull()?.info != null }
        student.submitStudentId(studentId, LinkVia.TYPED)
        return student
    }

    @Test
    fun attendanceShowsACheckInTakesAHandMarkAndStops() {
        val id = math()
        radioReady()
        show()
        click("Math 7")
        click("Start attendance")
        // The beacon starts asynchronously, so the looper runs until the radio reports that it is
        // running.
        until("beacon on") { app.radio.running.value }
        rule.onNodeWithText("Beacon on").assertExists()
        // Three members on the list and none of them in yet.
        rule.onNodeWithText("0/3 in").assertExists()

        val ana = joins("2021-01", "ana.json")
        // The check-in completes only while the looper runs both the phone and the teacher side.
        until("checked in") { ana.phase.value is StudentPhase.Done }
        rule.onNodeWithText("Cruz, Ana").assertExists()
        // Present appears as a status that cannot be tapped, unlike the mark buttons on the rows
        // not in yet.
        rule.onNode(hasText("Present") and !hasClickAction()).assertExists()
        rule.onNodeWithText("1/3 in").assertExists()

        // Cara is here without her phone: Late by hand on her row, by name the first of the students not in yet.
        rule.onAllNodes(hasText("Late") and hasClickAction())[0].performClick()
        rule.onNodeWithText("2/3 in").assertExists()
        rule.onNodeWithText("by hand").assertExists()
        // active stays non-null while the session runs, and the hand mark is already stored with
        // Method.MANUAL.
        val session = app.teacher.data.value.active!!
        val cara = session.records.single { it.memberId == "0c".repeat(16) }
        assertEquals(Mark.LATE to Method.MANUAL, cara.mark to cara.method)

        // Ben is still missing, so the stop first asks about him.
        click("Stop attendance")
        rule.onNodeWithText("Before you stop").assertExists()
        // Only one is counted as missing, because the hand-marked student counts as in.
        rule.onNodeWithText("1 haven't checked in. Mark anyone who's here without their phone.").assertExists()
        confirm("Continue")
        rule.onNodeWithText("Stop attendance?").assertExists()
        confirm("Stop attendance")
        // One present from the check-in, one late by hand, and one absent who was never marked.
        rule.onNodeWithText("1 present · 1 late · 1 absent. Saved in History.").assertExists()
        // Stopping sets endedAt on the single session and turns the beacon off.
        assertNotNull(app.teacher.data.value.sessions.single().endedAt)
        assertFalse(app.radio.running.value)
        rule.onNodeWithText("Start attendance").assertExists()
        // Stops the phone so its work does not outlive the test.
        ana.stop()
        assertEquals(id, app.teacher.data.value.sessions.single().classId)
    }

    @Test
    fun aNewPhoneIsApproved() {
        val id = math()
        val old = SoftwareKeys.generate()
        // Gives the first member a public key from a pair that no phone uses, so a phone with its
        // own key counts as a second phone for that member.
        app.teacher.updateClass(id) { c -> c.copy(members = c.members.map { if (it.studentId == "2021-01") it.copy(publicKey = Ids.b64(old.publicKey)) else it }) }
        radioReady()
        show()
        click("Math 7")
        click("Start attendance")
        until("beacon on") { app.radio.running.value }

        // Ana's phone is linked already, so a second phone asking as her waits for the teacher.
        val second = joins("2021-01", "second.json")
        // Waiting is the phone's phase while the teacher's approval is pending.
        until("waiting") { second.phase.value == StudentPhase.Waiting }
        rule.onNodeWithText("New phones").assertExists()
        click("Approve")
        until("checked in on the new phone") { second.phase.value is StudentPhase.Done }
        rule.onNodeWithText("New phones").assertDoesNotExist()
        rule.onNodeWithText("New phone").assertExists()
        // Approval clears pendingKey to an empty string.
        assertEquals("", members(id).first { it.studentId == "2021-01" }.pendingKey)
        second.stop()
        app.radio.stop()
    }

    @Test
    fun csvAndXlsxClassListsAreImported() {
        val id = app.teacher.createClass("Math 7", "Algebra", 10)
        show()
        click("Math 7")
        click("Students")
        rule.onNodeWithText("0 students").assertExists()

        click("Import")
        // Quoted names keep their comma inside one field, and the Sex column is extra to what the
        // import needs.
        pick(file("list.csv", "Student ID,Name,Sex\n2021-01,\"Cruz, Ana\",F\n2021-02,\"Reyes, Ben\",M\n".toByteArray()))
        // Both rows are counted in the question asked before anything is added.
        waitFor("Add 2 students?")
        confirm("Add them")
        rule.onNodeWithText("2 students").assertExists()

        // An Excel list adds a third student and updates one already there.
        val sheet = xlsx("""<row r="1">${textCell("A1", "LRN")}${textCell("B1", "Learner's Name")}</row>
            <row r="2">${textCell("A2", "2021-02")}${textCell("B2", "Reyes, Benjamin")}</row>
            <row r="3">${textCell("A3", "2021-03")}${textCell("B3", "Diaz, Cara")}</row>""")
        click("Import")
        pick(file("list.xlsx", sheet))
        // One row is new and one changes an existing name, and both count toward the two in the
        // question.
        waitFor("Add 2 students?")
        confirm("Add them")
        rule.onNodeWithText("3 students").assertExists()
        rule.onNodeWithText("Reyes, Benjamin").assertExists()
        // Matching on student id updates the name in place, and the new member is appended at the
        // end.
        assertEquals(
            listOf("2021-01" to "Cruz, Ana", "2021-02" to "Reyes, Benjamin", "2021-03" to "Diaz, Cara"),
            members(id).map { it.studentId to it.name },
        )
    }

    @Test
    fun aListWithNoIdColumnGetsTheScreensNote() {
        val id = app.teacher.createClass("Math 7", "Algebra", 10)
        show()
        click("Math 7")
        click("Students")
        click("Import")
        // The file has names but no Student ID column.
        pick(file("names.csv", "Name,Sex\n\"Cruz, Ana\",F\n\"Reyes, Ben\",M\n".toByteArray()))
        waitFor("No students found. The file needs a Student ID column and a Name column.")
        // The note appears without a confirm dialog, and no member is added.
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals(emptyList<Member>(), members(id))
    }

    @Test
    fun aPictureOfTheListIsPremium() {
        app.teacher.createClass("Math 7", "Algebra", 10)
        show()
        click("Math 7")
        click("Students")
        click("Import")
        // A blank 40 by 20 PNG is enough to be taken as a picture.
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }
        pick(file("list.png", picture.toByteArray()))
        waitFor("Reading a class list from a picture is Premium. See Premium on the home screen.")
        confirm("OK")
        // After OK, the Import button is enabled again for another try.
        rule.onNode(hasText("Import") and hasClickAction()).assertIsEnabled()
    }

    @Test
    fun aSessionsDetailChangesAMark() {
        val id = math()
        // The session is opened, the first member marked late and the session closed through
        // app.teacher, without the screen.
        val session = app.teacher.open(id)
        app.teacher.mark(session, "0a".repeat(16), Mark.LATE)
        app.teacher.close(session)
        show()
        click("Math 7")
        click("History")
        rule.onNodeWithText("1 late").assertExists()
        // Tapping the absent count opens the session detail.
        rule.onNodeWithText("2 absent").performClick()

        // Cara and Ben were absent; Cara's row, by name the first of the two, offers Make late first.
        rule.onNodeWithText("Diaz, Cara").assertExists()
        rule.onAllNodes(hasText("Make late") and hasClickAction())[0].performClick()
        val cara = app.teacher.data.value.sessions.single().records.single { it.memberId == "0c".repeat(16) }
        assertEquals(Mark.LATE to Method.MANUAL, cara.mark to cara.method)

        // Back on the class, whose screen opens on its first tab again.
        rule.onNodeWithContentDescription("Back").performClick()
        click("History")
        // The counts reflect the changed mark: two late and one absent.
        rule.onNodeWithText("2 late").assertExists()
        rule.onNodeWithText("1 absent").assertExists()
    }

    @Test
    fun deletingASessionReturnsToItsClass() {
        // A closed session with no marks, so all three members count as absent.
        app.teacher.close(app.teacher.open(math()))
        show()
        click("Math 7")
        click("History")
        rule.onNodeWithText("3 absent").performClick()
        click("Delete")
        confirm("Delete")
        rule.waitForIdle()
        assertEquals(emptyList<Any>(), app.teacher.data.value.sessions)
        // After the delete the class screen shows, not the list: History is there and New class is
        // not.
        rule.onNode(hasText("History") and hasClickAction()).assertExists()
        rule.onNodeWithText("New class").assertDoesNotExist()
    }
}
