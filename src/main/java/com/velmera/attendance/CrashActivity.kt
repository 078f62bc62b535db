/*
 * Builds the crash screen in code: it reads the saved crash text from ProblemLog, calls
 * markCrashShown, and stacks a title, an explanation, three full-width buttons and the trace in a
 * black ScrollView. Every button passes the same trace string on, to a mail intent, a share
 * chooser or a fresh MainActivity task. send falls back to share when mail cannot start, and share
 * ignores failures because the text stays selectable on screen.
 */
package com.velmera.attendance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.velmera.attendance.data.ProblemLog

/**
 * Shown in place of the app after the last run crashed. It shows the saved
 * details, offers to send or share them and to open the app again.
 */
class CrashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // lastCrash may return null; the fixed message keeps the trace view and both send paths on
        // a non-null string.
        val trace = ProblemLog.lastCrash(this) ?: "No details were saved."
        ProblemLog.markCrashShown(this)

        // Converts 16 dp to pixels; at density 2.0 pad is 32, so the box gets 96 px top and 64 px
        // bottom padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad * 3, pad, pad * 2)
        }

        box.addView(TextView(this).apply {
            text = "Presencia stopped"
            textSize = 24f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.WHITE)
        })

        box.addView(TextView(this).apply {
            text = "Sorry about that. Please send us the details below so we can fix it. " +
                "They say where in the app it broke. They don't include your classes, " +
                "names or attendance."
            textSize = 15f
            setTextColor(Color.LTGRAY)
            setPadding(0, pad / 2, 0, pad)
        })

        box.addView(
            button("Send to Presencia") { send(trace) },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        box.addView(
            button("Share…") { share(trace) },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        box.addView(
            button("Open Presencia again") { reopen() },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )

        box.addView(TextView(this).apply {
            text = trace
            textSize = 11f
            typeface = Typeface.MONOSPACE
            setTextColor(Color.LTGRAY)
            setTextIsSelectable(true)
            setPadding(0, pad, 0, 0)
        })

        setContentView(
            ScrollView(this).apply {
                setBackgroundColor(Color.BLACK)
                addView(box)
            },
        )
    }

    private fun button(label: String, onClick: () -> Unit) =
        Button(this).apply {
            text = label
            isAllCaps = false
            setOnClickListener { onClick() }
        }

    private fun send(trace: String) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps; recipient, subject and body
        // travel as extras, and the subject includes the VERSION constant.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf("crash-reports@support.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Presencia ${PresenciaApp.VERSION} stopped")
            putExtra(Intent.EXTRA_TEXT, trace)
        }
        try {
            startActivity(mail)
        } catch (e: Throwable) {
            share(trace) // mail could not be started: fall back to the share sheet
        }
    }

    private fun share(trace: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, trace)
        }
        try {
            // createChooser shows the system picker every time rather than a remembered default
            // app.
            startActivity(Intent.createChooser(send, "Send the details"))
        } catch (e: Throwable) {
            // Nothing to share with: the details are still on screen to copy.
        }
    }

    private fun reopen() {
        // NEW_TASK with CLEAR_TASK starts MainActivity in a new task after clearing the existing
        // one, so going back does not return here.
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        finish()
    }
}
