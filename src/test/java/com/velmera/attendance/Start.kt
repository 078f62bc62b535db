package com.velmera.attendance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.velmera.stubs.cloud.CloudServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowServiceManager
import java.io.File
import java.time.Duration

/**
 * The app's start, with Robolectric as its host (it has no launcher of its own): the server
 * stand-in on this machine, then MainActivity with the real PresenciaApp, and a picture of the
 * screen it shows in target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = CloudServer.start(0)
        System.setProperty("presencia.apiBase", server.baseUrl)
        System.setProperty("presencia.updateUrl", server.baseUrl + "/app/version.json")
        // Robolectric's own Credential Manager service never answers; without it the sign-in
        // stand-in answers, as Google's provider does on a phone.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); println("t=$it ${System.currentTimeMillis()}") }
        val view = activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The start screen is in target/start.png")
        server.stop()
    }
}
