/*
 * Revokes the old session if one is given, then clears stored credential state. Failures from both
 * steps are ignored.
 */
package com.velmera.attendance.sync

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager

internal suspend fun CloudSync.signOutRequests(old: String?) {
    // Passing old as bearer also keeps callApi from calling forgetSession on a 401.
    if (old != null) runCatching { api("DELETE", "/session", bearer = old) }
    try {
        CredentialManager.create(context)
            .clearCredentialState(ClearCredentialStateRequest())
    } catch (_: Exception) {
        // Best effort; failures are ignored.
    }
}
