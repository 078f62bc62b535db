/*
 * Exercises the quick guide on its own and inside the full app. The first test composes
 * GuideScreen directly with a counting callback and walks its pages with Next and Back. The second
 * composes AppRoot for a student and checks two things: Skip records the role in guidesSeen, and
 * reopening the guide from the settings sheet clears that record.
 */
package com.velmera.attendance.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun thePagesStepThroughAndTheLastOneFinishes() {
        // Counts calls of the finish callback, so the test can show that it fires exactly once and
        // only from the last page.
        var done = 0
        rule.setContent { GuideScreen(Role.STUDENT) { done++ } }
        rule.onNodeWithText("Welcome to Presencia").assertExists()
        // The first page has no Back button.
        rule.onNodeWithText("Back").assertDoesNotExist()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Join your class once").assertExists()
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Welcome to Presencia").assertExists()
        // Four Next clicks from the first page reach the final page, where Skip is gone and Get
        // started is shown.
        repeat(4) { rule.onNodeWithText("Next").performClick() }
        rule.onNodeWithText("You're checked in").assertExists()
        rule.onNodeWithText("Skip").assertDoesNotExist()
        // Reaching the last page must not call the callback by itself.
        assertEquals(0, done)
        rule.onNodeWithText("Get started").performClick()
        assertEquals(1, done)
    }

    @Test
    fun aDismissedGuideShowsAgainFromTheStudentSheet() {
        val app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
        // The role is set before composing, so AppRoot opens the student side and shows its guide,
        // with Skip, first.
        app.settings.update { it.copy(role = Role.STUDENT) }
        rule.setContent { AppRoot(app) }
        rule.onNodeWithText("Skip").performClick()
        rule.onNodeWithText("Welcome to Presencia").assertDoesNotExist()
        assertTrue(Role.STUDENT in app.settings.state.value.guidesSeen)

        rule.onNodeWithContentDescription("Me & settings").performClick()
        rule.onNodeWithText("Open the quick guide").performScrollTo().performClick()
        rule.onNodeWithText("Welcome to Presencia").assertExists()
        // Opening the guide again removes the role from guidesSeen, which reverses what Skip
        // recorded.
        assertFalse(Role.STUDENT in app.settings.state.value.guidesSeen)
    }
}
