package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp

import kotlinx.coroutines.CoroutineScope

/** Runs the cloud auto-approval; a failure yields null instead of aborting the reload. */
internal class AdminReloadAutoApproveCoroutine(private val app: PresenciaApp, ) : suspend (CoroutineScope) -> Boolean? {
    /**
     * runCatching also catches CancellationException, so a cancelled call returns null too.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Boolean? = runCatching { app.cloud.autoApprove() }.getOrNull()
}
