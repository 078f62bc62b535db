package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.CloudSync

internal class RemoveModeratorAction(
    private val app: com.velmera.attendance.PresenciaApp,
    private val moderator: CloudSync.ModeratorEntry
) : (suspend () -> String?) {
    /**
     * Only the moderator's email is sent; no other field of the entry is used.
     */
    override suspend fun invoke(): String? = app.cloud.removeModerator(moderator.email)
}
