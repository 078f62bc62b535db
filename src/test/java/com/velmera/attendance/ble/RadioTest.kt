/*
 * Runs the teacher's side and the student's side of a check-in together in one Robolectric
 * process, with Air from the radio stubs carrying the traffic between them. Before each test, Air
 * is reset, the shadow Bluetooth adapter is enabled, the app is started and one class with two
 * members is created. Each test then opens a session with the radio on and builds
 * StudentController phones, each keeping its vault in its own file. It idles the main looper until
 * a phone's phase reaches the expected state, then compares what the phone saw with the records in
 * app.teacher's data.
 */
package com.velmera.attendance.ble

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.StudentPhase
import com.velmera.core.CheckIn
import com.velmera.core.CheckInBody
import com.velmera.core.CheckInResponse
import com.velmera.core.CheckInStatus
import com.velmera.core.Ids
import com.velmera.core.Mark
import com.velmera.core.Member
import com.velmera.core.Messages
import com.velmera.core.SoftwareKeys
import com.velmera.core.Tokens
import com.velmera.core.Verified
import com.velmera.core.VerifyMode
import com.velmera.core.LinkVia
import com.velmera.stubs.radio.Air
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val app = ApplicationProvider.getApplicationContext<PresenciaApp>()
    private lateinit var classId: String
    /**
     * The member id is 32 hex characters, that is 16 bytes, the form that Ids.unhex turns back
     * into bytes in the desk test.
     */
    private val ana = "0a".repeat(16)

    @Before
    fun setUp() {
        // Air is reset so that nothing a previous test set on it, such as the reachable flag,
        // carries over.
        Air.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.ensureStarted()
        // The last argument, 10, is the class's grace minutes, which the late test relies on.
        classId = app.teacher.createClass("Math 7", "Algebra", 10)
        app.teacher.updateClass(classId) {
            it.copy(members = listOf(Member(ana, "2021-01", "Cruz, Ana"), Member("0b".repeat(16), "2021-02", "Reyes, Ben")))
        }
    }

    /**
     * A false from radio.start fails the test at once, rather than as a timeout later in until.
     */
    private fun open(): String = app.teacher.open(classId).also { assertTrue(app.radio.start()) }

    /**
     * Checks up to 400 times and idles the main looper for 50 ms between checks. That gives about
     * 20 seconds of looper time before it fails, naming the step it was waiting for.
     */
    private fun until(what: String, check: () -> Boolean) {
        repeat(400) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("never: $what")
    }

    /**
     * Each phone gets its own vault file and key pair. Handing the same keys to two controllers
     * makes them present one key to the teacher.
     */
    private fun phone(name: String, keys: SoftwareKeys = SoftwareKeys.generate()) =
        StudentController(app, MainScope(), File(app.filesDir, name), { keys.publicKey }, keys.signer)

    /**
     * single throws if the member has no record or more than one in the session, so every call
     * also checks that a check-in was not recorded twice.
     */
    private fun record(sessionId: String) =
        app.teacher.data.value.sessions.first { it.id == sessionId }.records.single { it.memberId == ana }

    private fun joinAndCheckIn(student: StudentController) {
        student.start()
        // Waits for both the NeedsId phase and the class info heard over the air, because the
        // class name is checked next.
        until("join form") { student.phase.value == StudentPhase.NeedsId && student.unjoined.value.single().info != null }
        assertEquals("Math 7", student.unjoined.value.single().info!!.className)
        // Links by the student number that the first member has in setUp.
        student.submitStudentId("2021-01", LinkVia.TYPED)
        until("checked in") { student.phase.value is StudentPhase.Done }
    }

    @Test
    fun aStudentJoinsByIdAndChecksInPresentOnce() {
        val session = open()
        val student = phone("a.json")
        joinAndCheckIn(student)
        val done = student.phase.value as StudentPhase.Done
        assertEquals(Mark.PRESENT, done.mark)
        assertEquals("Math 7", student.vault.value.classes.single().className)
        assertEquals(Mark.PRESENT, record(session).mark)

        // The same phone sending again, with its vault's done list lost, is told it is already in.
        val keys = SoftwareKeys.generate()
        val again = phone("b.json", keys)
        // The new key pair is registered as the member's public key before the copied vault is
        // used, so the phone's signature matches what the teacher expects.
        app.teacher.updateClass(classId) { c -> c.copy(members = c.members.map { if (it.memberId == ana) it.copy(publicKey = Ids.b64(keys.publicKey)) else it }) }
        // Copies the first phone's vault with its done list emptied, so the phone sends its
        // check-in again.
        File(app.filesDir, "b.json").writeText(File(app.filesDir, "a.json").readText().replace(Regex("\"done\":\\[.*?]"), "\"done\":[]"))
        val replay = phone("b.json", keys)
        replay.start()
        until("answered again") { replay.phase.value is StudentPhase.Done }
        // The second answer carries the first check-in's time, so the teacher answered from the
        // existing record. The next line confirms the session still holds one record.
        assertEquals(done.atMillis, (replay.phase.value as StudentPhase.Done).atMillis)
        assertEquals(1, app.teacher.data.value.sessions.single { it.id == session }.records.size)
        again.stop()
    }

    @Test
    fun aCheckInAfterTheGraceMinutesIsLate() {
        val session = open()
        // Moving the session start back 20 minutes puts the check-in past the 10 grace minutes, so
        // both the phone and the teacher mark it LATE.
        app.teacher.change { d -> d.copy(sessions = d.sessions.map { if (it.id == session) it.copy(startedAt = it.startedAt - 20 * 60_000) else it }) }
        val student = phone("a.json")
        joinAndCheckIn(student)
        assertEquals(Mark.LATE, (student.phase.value as StudentPhase.Done).mark)
        assertEquals(Mark.LATE, record(session).mark)
    }

    /** Ana's phone joined and checked in; a second phone asks to join as Ana and waits. */
    private fun secondPhoneWaiting(): StudentController {
        open()
        joinAndCheckIn(phone("a.json"))
        val second = phone("b.json")
        second.start()
        until("join form") { second.phase.value == StudentPhase.NeedsId }
        // This phone's key differs from the one already linked to the member, so the join waits
        // for the teacher (Waiting) instead of checking in.
        second.submitStudentId("Ana Cruz", LinkVia.TYPED)
        until("waiting") { second.phase.value == StudentPhase.Waiting }
        return second
    }

    /** Ana's phone joined and checked in to Math 7, whose session then closed with the radio off. */
    private fun checkedInToAClosedClass(): StudentController {
        val first = open()
        val student = phone("a.json")
        joinAndCheckIn(student)
        // The phone and the radio are stopped and the session closed, so nothing is open when the
        // test starts the next class.
        student.stop()
        app.radio.stop()
        app.teacher.close(first)
        return student
    }

    @Test
    fun aNewPhoneWaitsForTheTeachersApproval() {
        val second = secondPhoneWaiting()
        // The second phone's key is held in pendingKey until the teacher approves or denies it.
        assertTrue(app.teacher.data.value.cls(classId)!!.members.first { it.memberId == ana }.pendingKey.isNotEmpty())
        app.teacher.approve(classId, ana)
        // After approval the waiting phone checks in without submitting anything again.
        until("checked in on the new phone") { second.phase.value is StudentPhase.Done }
    }

    @Test
    fun aDeniedPhoneStaysRefusedAndIsTold() {
        val second = secondPhoneWaiting()
        app.teacher.deny(classId, ana)
        until("told") { (second.phase.value as? StudentPhase.Problem)?.message?.startsWith("Your teacher didn't approve this phone") == true }
        second.submitStudentId("2021-01", LinkVia.TYPED)
        until("refused again") { second.phase.value is StudentPhase.Problem }
        // Denial clears pendingKey, and the second submit from the refused phone does not set it
        // again.
        assertEquals("", app.teacher.data.value.cls(classId)!!.members.first { it.memberId == ana }.pendingKey)
    }

    @Test
    fun aSecondClassIsOfferedAfterAFirstWasHeardAndWentQuiet() {
        val student = checkedInToAClosedClass()

        // Longer than a reading counts as nearby.
        Thread.sleep(8_100)
        app.teacher.open(app.teacher.createClass("Science 8", "Biology", 10))
        assertTrue(app.radio.start())
        student.start()
        until("join form for Science 8") {
            student.phase.value == StudentPhase.NeedsId && student.unjoined.value.single().info?.className == "Science 8"
        }
        // Its beacon stops: it is no longer listed as nearby, and the phone looks again.
        app.radio.stop()
        // Once the beacon is gone, the unjoined list empties and the phone goes back to Looking.
        until("nothing nearby") { student.unjoined.value.isEmpty() && student.phase.value == StudentPhase.Looking }
    }

    @Test
    fun aCheckInOutOfReachIsSavedAndDeliveredLater() {
        val student = checkedInToAClosedClass()

        // The next class: its beacon is heard, but the teacher's phone is out of reach.
        Air.reachable = false
        val second = open()
        student.start()
        until("saved") { student.phase.value is StudentPhase.Saved }
        assertEquals(1, student.vault.value.pending.size)
        app.radio.stop()
        app.teacher.close(second)

        // Back in reach at the class after, the saved check-in goes along.
        Thread.sleep(700)
        Air.reachable = true
        val third = open()
        until("delivered") { student.phase.value is StudentPhase.Done }
        // The saved check-in is delivered for the second session and flagged deliveredLater, while
        // the live one for the third session is not.
        assertTrue(record(second).deliveredLater)
        assertEquals(false, record(third).deliveredLater)
        assertEquals(emptyList<Any>(), student.vault.value.pending)
    }

    @Test
    fun theDeskRefusesAWrongTokenAndABadSignature() {
        val keys = SoftwareKeys.generate()
        app.teacher.updateClass(classId) { c -> c.copy(members = c.members.map { if (it.memberId == ana) it.copy(publicKey = Ids.b64(keys.publicKey)) else it }) }
        val opened = open()
        val session = app.teacher.data.value.sessions.single { it.id == opened }
        val tag = app.teacher.data.value.cls(classId)!!.classTag
        // Both frames use the current slot, so they differ only in their token and their signer.
        val slot = Tokens.slotAt(System.currentTimeMillis())
        // Builds a check-in frame by hand: a body of class tag, session tag, slot, token and
        // member id, signed by the given keys and then encoded.
        fun frame(token: ByteArray, signer: SoftwareKeys): ByteArray {
            val body = CheckInBody(tag, session.sessionTag, slot, token, Ids.unhex(ana))
            return Messages.encode(CheckIn(body, signer.signer.sign(body.bytes())))
        }
        // The right token for this slot, derived from the session's secret and tag.
        val good = Tokens.token(Ids.unb64(session.secret), session.sessionTag, slot)
        val link = DeskLink(app)
        // Sends two frames over one link session: first an eight-byte token that isn't the
        // session's, signed with the registered keys, then the right token signed by unregistered
        // keys. Each answer is decoded to its status.
        val answers = MainScope().async {
            link.session(Air.TEACHER) { send ->
                listOf(send(frame(ByteArray(8), keys)), send(frame(good, SoftwareKeys.generate())))
            }.map { (Messages.decode(it) as CheckInResponse).status }
        }
        // The async runs on MainScope, so it only advances while until idles the main looper.
        until("answered") { answers.isCompleted }
        assertEquals(listOf(CheckInStatus.BAD_TOKEN, CheckInStatus.BAD_SIGNATURE), answers.getCompleted())
        // Neither refused frame leaves a record in the session.
        assertEquals(emptyList<Any>(), app.teacher.data.value.sessions.single { it.id == session.id }.records)
    }

    @Test
    fun withVerifyModeAllTheOwnerIsAsked() {
        // With verifyMode ALL, the phone calls confirmOwner before it checks in, and the Verified
        // value it returns is stored on the teacher's record.
        app.settings.update { it.copy(verifyMode = VerifyMode.ALL) }
        val session = open()
        val student = phone("a.json")
        var asked = false
        student.confirmOwner = { asked = true; Verified.BIOMETRIC }
        joinAndCheckIn(student)
        assertTrue(asked)
        assertEquals(Verified.BIOMETRIC, record(session).verified)
    }
}
