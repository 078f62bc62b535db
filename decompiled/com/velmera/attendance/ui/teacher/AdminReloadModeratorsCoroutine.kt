/*
 * Fetches the moderator entries from app.cloud inside a coroutine. Any exception from
 * listModerators reaches the caller uncaught.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync

import kotlinx.coroutines.CoroutineScope

internal class AdminReloadModeratorsCoroutine(private val app: PresenciaApp, ) : suspend (CoroutineScope) -> List<CloudSync.ModeratorEntry> {
    override suspend operator fun invoke(scope: CoroutineScope): List<CloudSync.ModeratorEntry> = app.cloud.listModerators()
}
