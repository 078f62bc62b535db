/*
 * Drives the appearance settings through their visible controls, then checks both what the theme
 * renders and what is stored. The composed tree reads settings from the app's settings state flow
 * and passes theme and accent into PresenciaTheme, so each click goes through that state before
 * the colour scheme is captured. The test then compares the captured scheme, the in-memory
 * settings and a newly built SettingsStore against one expected Settings value.
 */
package com.velmera.attendance.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.Accent
import com.velmera.attendance.data.ButtonStyle
import com.velmera.attendance.data.Settings
import com.velmera.attendance.data.SettingsStore
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.attendance.ui.theme.palette
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppearanceTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun choicesChangeTheThemeAndPersist() {
        // ensureStarted runs before composition because the content reads app.settings, and apply
        // returns the same application instance.
        val app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
        // Written on every composition inside the theme, so after the clicks and waitForIdle it
        // holds the scheme of the last composed frame.
        var scheme: ColorScheme? = null
        rule.setContent {
            val settings by app.settings.state.collectAsState()
            PresenciaTheme(settings.theme, settings.accent) {
                scheme = MaterialTheme.colorScheme
                // The scrolling Column lets performScrollTo reach controls further down the
                // settings list.
                Column(Modifier.verticalScroll(rememberScrollState())) { AppearanceSettings(app) }
            }
        }
        rule.onNodeWithText("Dark").performClick()
        rule.onNodeWithContentDescription("Ocean colour").performScrollTo().performClick()
        rule.onNodeWithText("Moving background").performScrollTo().performClick()
        rule.onNodeWithText("Solid").performScrollTo().performClick()
        // Lets pending recompositions finish, so scheme reflects the final settings before the
        // assertions run.
        rule.waitForIdle()

        val shown = scheme!!
        // Dark mode is checked by a background luminance below 0.5, not by an exact colour.
        assertTrue(shown.background.luminance() < 0.5f)
        assertEquals(palette(Accent.OCEAN).darkPrimary, shown.primary)
        // Settings fields not named here must equal their defaults for both comparisons to pass.
        val expected = Settings(theme = ThemeMode.DARK, accent = Accent.OCEAN, movingBackground = false, buttonStyle = ButtonStyle.SOLID)
        assertEquals(expected, app.settings.state.value)
        // A new SettingsStore built on the same context must read back the same value, which shows
        // the choices were saved and not only held in memory.
        assertEquals(expected, SettingsStore(app).state.value)
    }
}
