package com.velmera.attendance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.velmera.stubs.cloud.CloudServer
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowServiceManager
import java.io.File

/**
 * The app's start, with Robolectric as its host (it has no launcher of its own): the server
 * stand-in on this machine, then MainActivity with the real PresenciaApp, and a picture of the
 * screen it shows: its texts printed and, with native graphics (-Drobolectric.graphicsMode=NATIVE,
 * whose library Robolectric ships for Linux x86-64 and macOS), a picture in target/start.png.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val server = CloudServer.start(0)
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The server and the settings that point the app at it come before MainActivity starts. */
    @get:Rule val chain: TestRule = RuleChain.outerRule(object : TestRule {
        override fun apply(base: Statement, description: Description) = object : Statement() {
            override fun evaluate() {
                System.setProperty("presencia.apiBase", server.baseUrl)
                System.setProperty("presencia.updateUrl", server.baseUrl + "/app/version.json")
                // Robolectric's own Credential Manager service never answers; without it the
                // sign-in stand-in answers, as Google's provider does on a phone.
                ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
                try { base.evaluate() } finally { server.stop() }
            }
        }
    }).around(compose)

    @Test
    fun start() {
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()
        println(compose.onRoot().printToString(Int.MAX_VALUE))
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) return
        val view = compose.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The start screen is in target/start.png (cloud stand-in at ${server.baseUrl})")
    }
}
