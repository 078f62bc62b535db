package com.velmera.attendance.data

import android.content.Context
import android.os.Build
import com.velmera.attendance.PresenciaApp
import com.velmera.core.ProblemEvent
import com.velmera.core.ProblemReport

/**
 * What went wrong lately: a crash saved by the uncaught-exception handler for the next start, and
 * the recent events that a problem report lists.
 */
object ProblemLog {
    private const val PREFS = "problems"
    private val events = ArrayDeque<ProblemEvent>()

    /** Saves an uncaught crash, then lets the previous handler end the process as before. */
    fun install(context: Context) {
        val app = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                add("crash", error.toString())
                app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("crash", error.stackTraceToString())
                    .putBoolean("pending", true)
                    .commit()
            } catch (_: Throwable) {
                // Nothing more can be done while crashing.
            }
            previous?.uncaughtException(thread, error)
        }
    }

    fun pendingCrash(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("pending", false)

    fun lastCrash(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("crash", null)

    fun markCrashShown(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("pending", false).commit()
    }

    @Synchronized
    fun add(area: String, message: String) {
        events.addLast(ProblemEvent(System.currentTimeMillis(), area, message))
        while (events.size > ProblemReport.MAX_EVENTS) events.removeFirst()
    }

    @Synchronized
    fun report(role: String, note: String): String = ProblemReport.build(
        PresenciaApp.VERSION, PresenciaApp.BUILD, "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
        "${Build.MANUFACTURER} ${Build.MODEL}", role, note, events.toList(),
    )
}
