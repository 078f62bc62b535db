/*
 * Builds a QuoteRequest from the form's states and passes it to the cloud. The error string that
 * comes back, or null, decides whether sent is set. This function only ever sets busy to false.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.QuoteRequest

/** Send a quote request; the cloud answers with an error message, or null when it went through. */
internal suspend fun sendQuote(
    app: PresenciaApp,
    name: MutableState<String>,
    school: MutableState<String>,
    department: MutableState<String>,
    teachers: MutableState<String>,
    semesters: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    note: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    sent: MutableState<Boolean>,
) {
    // Teacher and semester counts are trimmed and parsed, and blank or non-numeric text such as
    // "ten" becomes 0.
    val request = QuoteRequest(
        name.value,
        school.value,
        department.value,
        teachers.value.trim().toIntOrNull() ?: 0,
        semesters.value.trim().toIntOrNull() ?: 0,
        email.value,
        phone.value,
        note.value,
    )
    error.value = app.cloud.askQuote(request)
    busy.value = false
    // A failure leaves sent as it was, with the message held in error.
    if (error.value == null) sent.value = true
}
