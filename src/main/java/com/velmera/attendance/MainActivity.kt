/*
 * Acts as the entry activity: it first diverts to CrashActivity when ProblemLog reports a pending
 * crash, and otherwise starts the application object, installs a confirmOwner hook on the student
 * object and renders the Compose UI themed from the settings state. onDestroy removes the hook so
 * it no longer refers to this activity.
 */
package com.velmera.attendance

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.FragmentActivity
import com.velmera.attendance.ble.OwnerCheck
import com.velmera.attendance.data.ProblemLog
import com.velmera.attendance.data.StudentPhase
import com.velmera.attendance.ui.AppRoot
import com.velmera.attendance.ui.theme.PresenciaTheme

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning right after finish() skips ensureStarted, the hook and setContent for this
        // instance.
        if (ProblemLog.pendingCrash(this)) {
            // The last run stopped. Open the special screen instead of the app.
            startActivity(Intent(this, CrashActivity::class.java))
            finish()
            return
        }

        val app = application as PresenciaApp
        app.ensureStarted()

        // Asks the owner to confirm, naming the class being confirmed if there is one.
        app.student.confirmOwner = {
            val waiting = app.student.phase.value as? StudentPhase.Confirming
            OwnerCheck.ask(this, waiting?.className ?: "class")
        }

        enableEdgeToEdge()
        setContent {
            // collectAsState recomposes whenever the settings state emits a new value, so theme or
            // accent changes apply without restarting.
            val settings by app.settings.state.collectAsState()
            PresenciaTheme(mode = settings.theme, accent = settings.accent) {
                AppRoot(app = app, opening = true)
            }
        }
    }

    override fun onDestroy() {
        try {
            (application as PresenciaApp).student.confirmOwner = null
        } catch (e: Throwable) {
            // Ignored.
        }
        super.onDestroy()
    }
}
