/*
 * Exercises the app's data stores against real files and a local HTTP server. SettingsStore and
 * TeacherStore are written through one instance and read back through a fresh one, which proves
 * the values reached disk. ProblemLog records a crash through its installed handler. UpdateChecker
 * reads a version manifest served by the JDK's HttpServer, whose answer the test swaps between
 * calls.
 */
package com.velmera.attendance.data

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.velmera.attendance.PresenciaApp
import com.velmera.core.Mark
import com.velmera.core.Method
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = ApplicationProvider.getApplicationContext<PresenciaApp>()

    @Test
    fun settingsPersistAndReload() {
        app.ensureStarted()
        app.settings.update { it.copy(role = Role.TEACHER, accent = Accent.OCEAN) }
        app.settings.update { it.copy(guidesSeen = it.guidesSeen + Role.TEACHER) }
        // tierWelcomeSeen is held outside the Settings state, so it is checked on its own after
        // the reload.
        app.settings.tierWelcomeSeen = "basic"
        val again = SettingsStore(app)
        // The expected Settings names only the changed fields, so every other field must still
        // equal its default after reading the file back.
        assertEquals(Settings(role = Role.TEACHER, accent = Accent.OCEAN, guidesSeen = setOf(Role.TEACHER)), again.state.value)
        assertEquals("basic", again.tierWelcomeSeen)
    }

    @Test
    fun teacherStoreKeepsClassesInOrderAndMarks() {
        val file = File(app.filesDir, "t.json")
        val store = TeacherStore(file)
        // The padded name comes back trimmed, as the order check below shows.
        val math = store.createClass(" Math 7 ", "Algebra", 10)
        val art = store.createClass("Art", "", 15)
        assertEquals(listOf("Math 7", "Art"), store.ordered(store.data.value).map { it.name })
        // Every created class gets a non-zero classTag.
        assertTrue(store.data.value.classes.all { it.classTag != 0 })
        store.updateClass(art) { it.copy(name = "Art 7") }
        store.reorder(listOf(art, math))
        // Sessions are set directly: session s belongs to math and session a to art.
        store.change { d -> d.copy(sessions = listOf(com.velmera.core.Session("s", math, 1), com.velmera.core.Session("a", art, 2))) }
        store.mark("s", "m1", Mark.LATE)
        store.mark("s", "m2", Mark.PRESENT)
        // Marking null removes m2's record, leaving only m1's LATE mark.
        store.mark("s", "m2", null)
        // Deleting art also drops it from the order and removes its session a, as the reloaded
        // data shows.
        store.deleteClass(art)

        val reloaded = TeacherStore(file).data.value
        assertEquals(listOf("Math 7"), reloaded.classes.map { it.name })
        assertEquals(listOf(math), reloaded.order)
        assertEquals(listOf("s"), reloaded.sessions.map { it.id })
        assertEquals(listOf("m1" to Mark.LATE), reloaded.sessions[0].records.map { it.memberId to it.mark })
        // A mark set through mark is recorded with Method.MANUAL.
        assertEquals(Method.MANUAL, reloaded.sessions[0].records[0].method)
        assertEquals(10, reloaded.cls(math)!!.graceMinutes)
    }

    @Test
    fun aCrashIsSavedForTheNextStart() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        ProblemLog.install(app)
        // This is the same crash setup the crash-screen tests use: the installed handler is called
        // directly, without throwing.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertTrue(ProblemLog.pendingCrash(app))
        assertTrue(ProblemLog.lastCrash(app)!!.contains("IllegalStateException: boom"))
        // The report includes the saved crash after a "crash:" prefix, with the exception's full
        // class name.
        assertTrue(ProblemLog.report("TEACHER", "it stopped").contains("crash: java.lang.IllegalStateException: boom"))
        // Marking the crash as shown is what clears the pending flag.
        ProblemLog.markCrashShown(app)
        assertFalse(ProblemLog.pendingCrash(app))
    }

    @Test
    fun theUpdateCheckReadsTheManifest() {
        // This is a var, so later steps change what the same handler serves without restarting the
        // server.
        var answer = 200 to """{"version": "2.5.0", "pageUrl": "https://example.invalid/app"}"""
        // Port 0 makes the server pick a free port, which the checker's URL reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/version.json") { ex ->
            val body = answer.second.toByteArray()
            ex.sendResponseHeaders(answer.first, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val checker = UpdateChecker(app, "http://127.0.0.1:${server.address.port}/version.json")
            runBlocking { checker.check() }
            val available = checker.state.value as UpdateChecker.State.Available
            // The manifest gives a version and a page URL, so the middle field of Update stays
            // null.
            assertEquals(UpdateChecker.Update("2.5.0", null, "https://example.invalid/app"), available.update)
            // Within the recheck time only a forced check asks again.
            answer = 200 to """{"version": "2.4.2", "pageUrl": "x"}"""
            // An unforced check this soon after the last one doesn't fetch again, so the state
            // stays Available even though the served version changed.
            runBlocking { checker.check() }
            assertTrue(checker.state.value is UpdateChecker.State.Available)
            // A forced check fetches 2.4.2, which the checker does not treat as newer, so the
            // state becomes UpToDate.
            runBlocking { checker.check(force = true) }
            assertEquals(UpdateChecker.State.UpToDate, checker.state.value)
            answer = 500 to "oops"
            runBlocking { checker.check(force = true) }
            // A non-200 status gives Failed with a message that names the code.
            assertEquals(UpdateChecker.State.Failed("The update server answered 500."), checker.state.value)
            answer = 200 to "not json"
            runBlocking { checker.check(force = true) }
            // A body that doesn't parse also gives Failed.
            assertTrue(checker.state.value is UpdateChecker.State.Failed)
            checker.dismiss("2.5.0")
            // A second UpdateChecker sees the dismissed version, so a dismissal outlives the
            // instance that recorded it.
            assertEquals("2.5.0", UpdateChecker(app, "").dismissed.value)
            checker.undismiss()
            assertNull(checker.dismissed.value)
        } finally {
            server.stop(0)
        }
    }
}
