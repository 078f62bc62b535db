/*
 * Signs in under the busy flag and shows the text that sign-in returns as the message.
 */
package com.velmera.attendance.ui.teacher

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync

suspend fun signInCloud(
    app: PresenciaApp,
    activity: Activity,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    busy.value = true
    message.value = app.cloud.signIn(activity)
    busy.value = false
    // Backup starts only if the status is now SignedIn, and only after busy has already been
    // cleared.
    if (app.cloud.status.value is CloudSync.Status.SignedIn) app.backUpAll()
}
