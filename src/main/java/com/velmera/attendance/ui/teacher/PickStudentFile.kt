package com.velmera.attendance.ui.teacher

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ProblemLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickStudentFile(
    app: PresenciaApp,
    context: Context,
    uri: Uri,
    reading: MutableState<Boolean>,
    premiumWhy: MutableState<String>,
    foundState: MutableState<FoundRoster>,
    noteState: MutableState<String?>,
) {
    var note: String? = null
    try {
        val bytes = withContext(Dispatchers.IO) {
            readRawBytes(context, uri)
        }

        // If a non-premium user picks a picture, this returns before noteState is written, so
        // any earlier note stays. reading is reset here itself.
        if (looksLikeImage(bytes) && !app.cloud.premium()) {
            reading.value = false
            premiumWhy.value = "Reading a class list from a picture is Premium."

            return
        }
        // Pictures are read by the picture reader, any other file as a roster file.
        val found = if (looksLikeImage(bytes)) {
            val readFromPicture = readRosterPicture(context, uri)

            FoundRoster(
                readFromPicture.entries,
                readFromPicture.skipped,
                true,
                readFromPicture.lines
            )
        } else {
            FoundRoster(
                withContext(Dispatchers.IO) {
                    readRoster(context, uri)
                },
                emptyList(),
                false
            )
        }
        // An empty result leaves foundState untouched. found.picture picks which hint is shown.
        if (found.entries.isEmpty()) {
            note = if (found.picture) "No students found in that picture. Use a clear, straight-on picture of the list with the student ID and name columns."
            else "No students found. The file needs a Student ID column and a Name column."
        } else {
            foundState.value = found
        }
    } catch (e: Exception) {
        ProblemLog.add("import", "${e.javaClass.simpleName}: ${e.message}")
        note = "Couldn't read that file: ${e.message}"
    }
    // Runs on both success and caught failure. A null note after a non-empty import clears the
    // previous note.
    noteState.value = note
    reading.value = false
}
