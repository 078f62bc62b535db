/*
 * Runs a cloud restore under the busy flag, replaces app.teacher's data with the merged result,
 * and puts the outcome or any exception text in message.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.TeacherData

suspend fun restoreCloud(
    app: PresenciaApp,
    data: TeacherData,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    busy.value = true
    message.value = try {
        val merged = app.cloud.restore(data)
        // A null result is reported as needing sign-in, and the teacher data is left unchanged.
        if (merged != null) {
            app.teacher.replaceAll(merged)
            "Restored. Anything missing on this phone was added back."
        } else "Sign in first."
    } catch (e: Exception) {
        "Restore failed: ${e.message}"
    }
    busy.value = false
}
