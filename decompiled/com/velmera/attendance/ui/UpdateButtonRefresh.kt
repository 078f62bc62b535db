/*
 * Runs an update check, then turns the checker's resulting state into a note for the screen and
 * flags whether it is an error, writing both into Compose state the caller holds.
 */
package com.velmera.attendance.ui

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.UpdateChecker

suspend fun refreshUpdateNote(
    app: PresenciaApp,
    noteIsError: MutableState<Boolean>,
    note: MutableState<String>,
) {
    app.updates.check(true)
    // The state is read after check returns; any state other than these three leaves both the note
    // and the flag as they were.
    when (val s = app.updates.state.value) {
        is UpdateChecker.State.UpToDate -> {
            noteIsError.value = false
            note.value = "You're on the latest version (${PresenciaApp.VERSION})"
        }

        is UpdateChecker.State.Failed -> {
            noteIsError.value = true
            note.value = s.message
        }

        is UpdateChecker.State.Available -> {
            noteIsError.value = false
            note.value = "Version ${s.update.version} is available"
        }

        else -> {}
    }
}
