/*
 * Drives the app's first start and its crash recovery under Robolectric. AppStartTest launches
 * MainActivity through a Compose rule, taps a role button, skips the guide and checks which screen
 * follows. CrashTest records a crash through the handler ProblemLog installs, then builds
 * MainActivity or CrashActivity by hand and reads the intents they start. Within each test,
 * whatever one step writes (the chosen role, the pending crash) is what the next step reads.
 */
package com.velmera.attendance

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.data.ProblemLog
import com.velmera.attendance.data.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The rule launches MainActivity before each test body, so the role buttons are already on
     * screen when the first click runs.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter, so each read fetches the application of the test that is running rather
     * than one captured earlier.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PresenciaApp>()

    @Test
    fun aFirstRunPicksTheStudentRole() {
        compose.onNodeWithText("I'm a student").performClick()
        // Waits for the stored role to change, because the click only starts the update. The
        // five-second cap turns a hang into a failure instead of a stuck test.
        compose.waitUntil(5_000) { app.settings.state.value.role == Role.STUDENT }
        compose.onNodeWithText("Skip").performClick()
        compose.onNodeWithText("Looking for your class…").assertExists()
    }

    @Test
    fun theTeacherRoleOpensBehindTheGate() {
        compose.onNodeWithText("I'm a teacher").performClick()
        // The teacher path waits for the Skip button to appear rather than for a settings value.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Skip").performClick()
        compose.onNodeWithText("Teacher mode").assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    private val app = ApplicationProvider.getApplicationContext<PresenciaApp>()

    private fun crash() {
        // Clearing the default handler first means the handler read back two lines below is the
        // one ProblemLog.install set, not one left over from earlier.
        Thread.setDefaultUncaughtExceptionHandler(null)
        ProblemLog.install(app)
        // Calls the handler directly with a made-up exception instead of throwing one, so the
        // crash is recorded without ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    }

    @Test
    fun aPendingCrashOpensTheCrashScreenInsteadOfTheApp() {
        crash()
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // With a crash recorded, MainActivity starts CrashActivity instead of showing the app, and
        // it finishes itself, as the next assertion checks.
        assertEquals(CrashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun theCrashScreenShowsTheDetailsAndSendsSharesOrReopens() {
        crash()
        val screen = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        // Setting up the crash screen clears the pending flag.
        assertFalse(ProblemLog.pendingCrash(app))
        // The layout is read by position: the content root, then a ScrollView whose first child is
        // a LinearLayout. Changing that nesting breaks these casts.
        val box = (screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        val views = (0 until box.childCount).map { box.getChildAt(it) }
        // The last child is the text that holds the crash details, with the exception class and
        // message.
        assertTrue((views.last() as TextView).text.contains("IllegalStateException: boom"))
        // Buttons are looked up by their label, so renaming a button's text needs the same change
        // here.
        val buttons = views.filterIsInstance<Button>().associateBy { it.text.toString() }

        buttons.getValue("Send to Presencia").performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail intent is an ACTION_SENDTO whose body text carries the crash message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("boom"))

        buttons.getValue("Share…").performClick()
        val share = shadowOf(screen).nextStartedActivity
        // Share goes through a chooser, so only the chooser action is checked, not the intent it
        // wraps.
        assertEquals(Intent.ACTION_CHOOSER, share.action)

        buttons.getValue("Open Presencia again").performClick()
        // Reopening starts MainActivity and finishes the crash screen.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
