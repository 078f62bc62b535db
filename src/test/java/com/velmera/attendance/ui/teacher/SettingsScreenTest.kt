/*
 * Composes SettingsScreen over the started app and checks that its controls write through to
 * app.settings and that sign-in, backup and restore go through app.cloud. Each test calls show()
 * itself, so it can prepare classes before the screen appears; the three callbacks passed to the
 * screen do nothing. The cloud rule and the expected sign-in text share one email.
 */
package com.velmera.attendance.ui.teacher

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.core.VerifyMode
import com.velmera.attendance.sync.CloudStandIn
import com.velmera.attendance.sync.backUpFromAnotherPhone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The teacher's settings, composed with the app's real stores and the cloud server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Shared by the cloud rule and the "Signed in as" text the backup test waits for.
     */
    private val email = "ana.reyes@gmail.com"
    @get:Rule
    val cloudStandIn = CloudStandIn(email)
    private lateinit var app: PresenciaApp

    @Before
    fun start() {
        // The same started app instance that the screen is composed with and the assertions read.
        app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
    }

    private fun show() = rule.setContent { PresenciaTheme(ThemeMode.LIGHT) { SettingsScreen(app, {}, {}, {}) } }

    /**
     * Matches only clickable nodes, so a label that also appears as plain text is not the one
     * tapped.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * With substring set, a test can wait on the start of a long explanation before asserting the
     * whole text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theVerifyModeAndTheSchoolNameAreChanged() {
        show()
        rule.onNodeWithText("Students just check in, as before.").assertExists()
        click("Random")
        // Read right after the tap, the state already holds RANDOM, so the setting is written
        // without waiting.
        assertEquals(VerifyMode.RANDOM, app.settings.state.value.verifyMode)
        waitFor("A few students each time", substring = true)
        rule.onNodeWithText(
            "A few students each time (about 1 in 4, picked at random) confirm it's them with their fingerprint or face " +
                "after checking in. Nobody knows who's next, so lending a phone is a gamble. Anyone who uses a PIN instead " +
                "is listed, quietly, before you stop. Presencia never sees fingerprints or faces.",
        ).assertExists()

        rule.onNodeWithText("School name").performTextInput("Rizal High")
        // Each typed character updates schoolName, so the state holds the full text as soon as
        // typing ends.
        assertEquals("Rizal High", app.settings.state.value.schoolName)
    }

    @Test
    fun aBasicAccountUploadsNothingAndRestoresItsBackup() {
        // Created before the screen is shown, so the class exists locally when the sign-in
        // happens.
        val math = app.teacher.createClass("Math 7", "Algebra", 10)
        show()
        click("Sign in with Google")
        waitFor("Signed in as $email")
        app.teacher.createClass("Art 8", "", 15)
        rule.waitForIdle()
        // Cloud backup is Premium: neither the sign-in nor the change reached the server.
        Thread.sleep(500)
        // An empty JSON object from GET /backup means nothing was stored for the account.
        assertEquals("{}", runBlocking { app.cloud.api("GET", "/backup") }.toString())

        // Another phone of the account backed up Math 7, which this phone has lost.
        app.cloud.backUpFromAnotherPhone(app.teacher.data.value)
        app.teacher.deleteClass(math)
        click("Restore from the cloud")
        waitFor("Restored. Anything missing on this phone was added back.")
        // Restore adds back the missing class and keeps the existing one, and ordered() lists the
        // restored class last.
        assertEquals(listOf("Art 8", "Math 7"), app.teacher.ordered(app.teacher.data.value).map { it.name })
    }
}
