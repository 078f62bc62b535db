/*
 * Runs app.cloud.useThisPhone() between setting and clearing busy, and keeps the value it returns
 * as message.
 */
package com.velmera.attendance.ui

import androidx.compose.runtime.z

import com.velmera.attendance.PresenciaApp

suspend fun PhonesFullUseThisPhone(app: PresenciaApp, recheck: () -> Unit, busy: z<Boolean>, message: z<String?>) {
    setPhonesFullBusy(busy, true)
    setPhonesFullMessage(message, app.cloud.useThisPhone())
    // Busy is cleared whether or not an error came back, and this happens before recheck runs.
    setPhonesFullBusy(busy, false)
    if (getPhonesFullMessage(message) == null) recheck()  // no error -> check again
}
