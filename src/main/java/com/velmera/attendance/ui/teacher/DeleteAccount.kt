package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp

suspend fun deleteAccount(
    app: PresenciaApp,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    busy.value = true
    // A null result means the deletion succeeded; otherwise it is the error text.
    val err = app.cloud.deleteAccount()
    // The message is set before busy is cleared, so the result is in place first.
    message.value = err ?: "Your account and cloud backup were deleted."
    busy.value = false
}
