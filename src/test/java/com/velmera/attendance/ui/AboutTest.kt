/*
 * Shows AboutCard in the app's light theme and checks the update result it displays. Before each
 * test, a local HttpServer serves a manifest for version 2.5.0 and the updateUrl property points
 * the app at it. After each test, the property is cleared and the server stopped. The test starts
 * the app, which checks for updates on its own, then polls for up to ten seconds for the
 * available-version text before checking the download and check-again buttons.
 */
package com.velmera.attendance.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.ui.theme.PresenciaTheme
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun serveTheManifest() {
        server.createContext("/version.json") { exchange ->
            val body = """{"version":"2.5.0","pageUrl":"https://example.invalid/app"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The property is set before the test starts the app, so the app's own start-up check goes
        // to this server.
        System.setProperty("presencia.updateUrl", "http://127.0.0.1:${server.address.port}/version.json")
    }

    @After
    fun stop() {
        // Clearing the property keeps later tests from reaching a server that has already stopped.
        System.clearProperty("presencia.updateUrl")
        server.stop(0)
    }

    @Test
    fun theUpdateCheckReportsANewerVersion() {
        val app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
        rule.setContent { PresenciaTheme(ThemeMode.LIGHT) { AboutCard(app) } }
        // The app checks on its own when it starts; the card shows what it found.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Version 2.5.0 is available").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Download 2.5.0").assertExists()
        rule.onNodeWithText("Check again").assertExists()
    }
}
