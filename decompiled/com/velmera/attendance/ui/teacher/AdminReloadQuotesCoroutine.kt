package com.velmera.attendance.ui.teacher

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.QuoteRequest

import kotlinx.coroutines.CoroutineScope

/** Loads the quote requests; a failure yields null instead of aborting the reload. */
internal class AdminReloadQuotesCoroutine(private val app: PresenciaApp, ) : suspend (CoroutineScope) -> List<QuoteRequest>? {
    /**
     * runCatching also catches CancellationException, so a cancelled load returns null instead of
     * stopping.
     */
    override suspend operator fun invoke(scope: CoroutineScope): List<QuoteRequest>? = runCatching { app.cloud.listQuotes() }.getOrNull()
}
