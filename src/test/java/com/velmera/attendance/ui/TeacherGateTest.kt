/*
 * Walks the teacher gate from sign-in to a pending access request. TeacherGate wraps a child that
 * must stay hidden throughout. The test signs in through the button and fills the request form. It
 * then checks the waiting screen, and uses License.access on the cloud client's licence to confirm
 * the account is in the REQUESTED state.
 */
package com.velmera.attendance.ui

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.core.License
import com.velmera.attendance.sync.CloudStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeacherGateTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val email = "ana.reyes@gmail.com"
    @get:Rule
    val cloudStandIn = CloudStandIn(email)
    private lateinit var app: PresenciaApp

    @Before
    fun start() {
        app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
    }

    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun type(label: String, text: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextInput(text)

    @Test
    fun aTeacherSignsInAsksForAccessAndWaitsWithTheGateClosed() {
        // The child's text is looked for at the end, to check that the gate kept it hidden.
        rule.setContent { TeacherGate(app) { Text("My classes") } }
        rule.onNodeWithText("Teacher mode").assertExists()
        rule.onNodeWithText("Continue with Google").performClick()

        waitFor("Ask for teacher access")
        type("School", "Rizal High School")
        type("Department or college", "Mathematics")
        rule.onNodeWithText("Send request").performScrollTo().performClick()

        waitFor("Waiting for approval")
        // The waiting screen joins the school and department from the form with a middle dot.
        rule.onNodeWithText("Rizal High School · Mathematics").assertExists()
        rule.onNodeWithText("Check again").performClick()
        // Waits for Check again to be shown after the click, then confirms the screen still waits
        // and the child is absent.
        waitFor("Check again")
        rule.onNodeWithText("Waiting for approval").assertExists()
        rule.onNodeWithText("My classes").assertDoesNotExist()
        // access is worked out from the licence, the email and the current time.
        assertEquals(License.Access.REQUESTED, License.access(app.cloud.license.value, email, System.currentTimeMillis()))
    }
}
