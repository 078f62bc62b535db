/*
 * Sends the five form fields through app.cloud.sendRequest while busy is set, stores the returned
 * value as message, and calls onSent only when that value is null.
 */
package com.velmera.attendance.ui

import androidx.compose.runtime.z

import com.velmera.attendance.PresenciaApp

suspend fun RequestFormSend(app: PresenciaApp, onSent: () -> Unit, busy: z<Boolean>, message: z<String?>, name: z<String>, school: z<String>, department: z<String>, subjects: z<String>, note: z<String>) {
    setRequestFormBusy(busy, true)
    // Clears any earlier message first, so an old error does not remain while the send runs.
    setRequestFormMessage(message, null)
    val err = app.cloud.sendRequest(
        getRequestFormName(name),
        getRequestFormSchool(school),
        getRequestFormDepartment(department),
        getRequestFormSubjects(subjects),
        getRequestFormNote(note)
    )
    setRequestFormMessage(message, err)
    setRequestFormBusy(busy, false)
    if (getRequestFormMessage(message) == null) onSent()   // sent without error
}
